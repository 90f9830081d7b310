package v4

import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication

/** The text of the notice that a member boosted a song. */
object PriorityMessages {
    fun format(userName: String, singerName: String): String =
        HeroApplication.getInstance().getString(R.string.priority_song_msg, userName, singerName)
}
