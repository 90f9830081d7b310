/*
 * Builds and shows an AlertDialog from a view model's config, adding only the parts the config
 * sets.
 */
package r6

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import dialog.DialogConfig

/** The drawer's state, as its view model names it. */
typealias DrawerState = common.UiState

/** Shows the alert dialog that a view model asks for. */
object DialogFactory {
    fun create(context: Context, config: DialogConfig): Dialog = AlertDialog.Builder(context).apply {
        if (config.titleRes != 0) setTitle(config.titleRes)
        // Text content wins over msgRes; with neither, the dialog has no message.
        if (config.content != null) setMessage(config.content) else if (config.msgRes != 0) setMessage(config.msgRes)
        if (config.cancelTextRes != 0) setNegativeButton(config.cancelTextRes, null)
        // confirmTextRes wins; when both it and positiveText are 0, no confirm button is added.
        val confirm = if (config.confirmTextRes != 0) config.confirmTextRes else config.positiveText
        if (confirm != 0) setPositiveButton(confirm) { _, _ -> config.onConfirm?.invoke() }
    }.show()
}
