package logging

import android.util.Log

/**
 * The live room's log, under the tag "LiveLog".
 */
object LiveLog {
    private const val TAG = "LiveLog"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun d(format: String, vararg args: Any?) {
        Log.d(TAG, String.format(format, *args))
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
