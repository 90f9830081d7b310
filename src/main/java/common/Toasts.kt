package common

import android.widget.Toast
import com.app.hero.ui.context.HeroApplication

/** Shows the text as a short toast. */
fun String.show() = Toast.makeText(HeroApplication.getInstance(), this, Toast.LENGTH_SHORT).show()
