/*
 * One extension that builds and shows an AlertDialog from optional parts, where a zero resource id
 * or a null value leaves that part out.
 */
package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View

/** Shows a dialog with the given texts (and view); confirming or closing it calls back. */
fun Activity.showDialog(
    message: String? = null,
    messageRes: Int = 0,
    titleRes: Int = 0,
    positiveRes: Int = 0,
    negativeRes: Int = 0,
    cancelable: Boolean = true,
    view: View? = null,
    onConfirm: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
): Dialog = AlertDialog.Builder(this).apply {
    if (titleRes != 0) setTitle(titleRes)
    // A message string wins over messageRes when both are given.
    if (message != null) setMessage(message) else if (messageRes != 0) setMessage(messageRes)
    // With no onConfirm the positive button falls back to onClose; when onConfirm is set, onClose
    // isn't called.
    if (positiveRes != 0) setPositiveButton(positiveRes) { _, _ -> onConfirm?.invoke() ?: onClose?.invoke() }
    if (negativeRes != 0) setNegativeButton(negativeRes) { _, _ -> onClose?.invoke() }
    setView(view)
    setCancelable(cancelable)
}.show()
