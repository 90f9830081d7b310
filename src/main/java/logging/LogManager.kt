/*
 * Writes room reports and categorised lines at info level; a line's tag is its category's
 * toString.
 */
package logging

import android.util.Log

/** The room's reports and categorised log lines, written to the log. */
class LogManager {
    fun report(userId: Long, roomId: Int, action: Any) {
        Log.i("LogManager", "user $userId room $roomId $action")
    }

    fun log(category: Any, message: () -> String) {
        Log.i(category.toString(), message())
    }
}
