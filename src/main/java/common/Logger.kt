/*
 * Writes error, warning and info lines to Android's log, all under the one tag Hero.
 */
package common

import android.util.Log

object Logger {
    val instance get() = this

    fun e(message: String) {
        Log.e("Hero", message)
    }

    fun error(error: Throwable, message: String) {
        Log.e("Hero", message, error)
    }

    fun warn(message: String) {
        Log.w("Hero", message)
    }

    fun info(message: String) {
        Log.i("Hero", message)
    }

    /**
     * Calls the lambda at once, so the message is always built before it is logged.
     */
    fun error(error: Throwable, message: () -> String) = error(error, message())
}
