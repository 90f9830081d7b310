package res

import com.app.hero.ui.R

/** Colours of the app's resources, by what they colour. */
object Colors {
    val statusBar = R.color.status_bar
}

/** Views of the app's layouts, by what they hold. */
object Ids {
    val container = R.id.container
}
