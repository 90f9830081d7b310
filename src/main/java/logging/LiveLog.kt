/*
 * Sends the room's logging to Android's Log under one tag. Several aliases per level let callers
 * that use different names reach the same writer. Logger and Channel add per-channel tags and
 * two-part messages.
 */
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

    fun d(error: Throwable, message: String) {
        Log.d(TAG, message, error)
    }

    fun debug(message: String) = d(message)

    fun i(message: String) {
        Log.i(TAG, message)
    }

    fun info(message: String) = i(message)

    fun log(message: String) = i(message)

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    /**
     * Swaps the arguments into the throwable-first overload below.
     */
    fun error(message: String, error: Throwable) = error(error, message)

    fun error(error: Throwable?, message: String = "") {
        Log.e(TAG, message, error)
    }

    /**
     * The message lambda always runs, even when debug output is off.
     */
    fun logLazy(message: () -> String) = i(message())

    fun logFailure(error: Throwable, message: String) = error(error, message)

    fun traceLazy(message: () -> String) = d(message())

    /** Logs by channel, each under its own tag. */
    val logger = Logger()

    class Logger {
        fun channel(name: String) = Channel(name)

        fun i(message: String) = info(message)

        // Logs at error level, not at debug level.
        fun d(e: Throwable, message: String) = error(e, message)
    }

    class Channel(private val name: String) {
        fun log(message: String, detail: String?) {
            // Example: log("sync", null) writes "sync", and log("sync", "ok") writes "sync: ok",
            // both under the channel's name as tag.
            Log.i(name, if (detail == null) message else "$message: $detail")
        }
    }
}
