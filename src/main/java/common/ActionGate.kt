/*
 * Confirms an action on the top activity: the dialog shows the action's string, and the callback
 * runs on OK, or at once when no confirmation is asked.
 */
package common

import android.app.AlertDialog
import android.content.DialogInterface
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack

/** Asks the user to confirm an action on the top screen before it runs. */
object ActionGate {
    /**
     * Each action carries the string resource its dialog shows.
     */
    enum class Action(val message: Int) { KLive_AddSong(R.string.link_microphone_apply_confirm) }

    fun check(action: Action, confirm: Boolean, onPass: (DialogInterface, Int) -> Unit) {
        // With no top activity nothing runs, not even the callback, even when confirm is false.
        val activity = ActivityStack.getInstance().topActivity ?: return
        val dialog = AlertDialog.Builder(activity).setMessage(action.message)
            .setNegativeButton(R.string.dia_cancel_str, null).setPositiveButton(R.string.dia_ok_str, onPass).create()
        // Without confirm, the dialog is never shown but is passed to the callback with
        // BUTTON_POSITIVE, as if OK had been tapped.
        if (confirm) dialog.show() else onPass(dialog, DialogInterface.BUTTON_POSITIVE)
    }
}
