/*
 * Broadcasts a room's member changes on the app's event bus under the key USER_CHANGE, through the
 * single instance that instance() returns.
 */
package notifier

import com.mir.okelive.QueueUser
import event.EventBus

/** Tells the app's other screens of the room's members changing. */
class LiveNotifier private constructor() {
    /** A member was removed (deleted) by another (user) in the room. */
    data class UserChange(val deleted: QueueUser?, val user: QueueUser?, val roomId: String)

    fun notifyUserChange(deleted: QueueUser?, user: QueueUser?, roomId: String) {
        /**
         * Subscribers to USER_CHANGE receive a UserChange that carries all three values.
         */
        EventBus.getDefault().post(USER_CHANGE, UserChange(deleted, user, roomId))
    }

    companion object {
        const val USER_CHANGE = "live_user_change"
        private val instance = LiveNotifier()

        fun instance() = instance
    }
}
