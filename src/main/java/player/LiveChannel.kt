/*
 * Holds the stream that the last start call recorded; it stays null until the first call.
 */
package player

/** The room's live channel for a song in song mode: the stream it was started on. */
class LiveChannel {
    data class Stream(val code: Int, val timestamp: Long, val mode: Int, val startSingTime: Float)

    var stream: Stream? = null
        /**
         * Only start can set it, and each call replaces the whole stream.
         */
        private set

    fun start(code: Int, timestamp: Long, mode: Int, startSingTime: Float) {
        stream = Stream(code, timestamp, mode, startSingTime)
    }
}
