/*
 * Shows an alert list of the items' titles and reports the tapped item's id. setItems must come
 * before show, since show reads the list at that moment, and a tap maps its row index back into
 * that same list.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import menu.ActionItem

/** A list of actions; the chosen one's id goes to onSelected. */
class ActionSheet(private val context: Context, private val onSelected: (Int) -> Unit) {
    private var items: List<ActionItem> = emptyList()

    fun setItems(items: List<ActionItem>) {
        this.items = items
    }

    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setItems(items.map { it.title }.toTypedArray()) { _, which -> onSelected(items[which].id) }
        .show()
}
