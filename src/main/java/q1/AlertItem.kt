/*
 * One-off toasts and dialogs for view models, each with an id, plus a context wrapper and a
 * shortcut for converting dp to pixels.
 */
package q1

/** The dialog config, as the older view models name it. */
typealias DialogConfig = dialog.DialogConfig

/** A toast or a dialog that a view model shows once; the screen disposes of it by its id. */
sealed interface AlertItem {
    val id: Long

    data class Toast(override val id: Long, val message: String) : AlertItem
    data class Dialog(override val id: Long, val content: DialogConfig) : AlertItem
}

/** The context that a screen's resources are read through. */
fun android.content.Context.wrap(): android.content.Context = android.content.ContextWrapper(this)

fun dpToPx(dp: Float): Int = util.dpToPx(dp)
