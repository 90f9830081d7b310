/*
 * Builds and shows an alert whose rows are the fixed profile, info and gifts actions; a tap passes
 * the action's key constant, the user id and the car id to the consumer.
 */
package dialog

import android.app.Activity
import android.app.AlertDialog
import com.app.hero.ui.R

/**
 * A member's action menu, titled with their name and the line under it; the chosen action goes to
 * the consumer with the member's id and car.
 */
class UserActionDialog(
    private val activity: Activity,
    private val label: String,
    private val subtitle: String,
    private val description: String,
    private val tag: String,
    private val carId: String?,
    private val userId: String,
    private val consumer: (String, String?, String?) -> Unit,
) {
    /**
     * Empty parts are dropped before joining the title: label "Ann" with subtitle "" gives "Ann",
     * and with "Lv 5" gives "Ann · Lv 5".
     */
    fun show(): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(listOf(label, subtitle).filter { it.isNotEmpty() }.joinToString(" · "))
        .setItems(ACTIONS.map { activity.getString(it.second) }.toTypedArray()) { _, which -> consumer(ACTIONS[which].first, userId, carId) }
        .show()

    companion object {
        const val PROFILE = "profile"
        const val INFO = "info"
        const val GIFTS = "gifts"
        // The row order of the menu; a tapped row's index picks the key sent to the consumer.
        private val ACTIONS = listOf(PROFILE to R.string.user_action_profile, INFO to R.string.user_action_info, GIFTS to R.string.user_action_gifts)
    }
}
