/*
 * Writes recovered failures at debug level under the tag DebugLog.
 */
package log

import android.util.Log

/**
 * Debug log of failures that the code recovers from.
 */
object DebugLog {
    fun d(error: Throwable, message: String) {
        Log.d("DebugLog", message, error)
    }
}
