package theming

import android.content.Context
import android.view.ContextThemeWrapper

/** The context with the style's theme over it. */
fun Context.withTheme(style: Int): Context = ContextThemeWrapper(this, style)
