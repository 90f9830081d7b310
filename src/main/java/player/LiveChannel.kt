package player

/** The room's live channel for a song in song mode: what it plays, how, and from when. */
class LiveChannel {
    var playing: List<Number>? = null
        private set

    fun start(code: Int, timestamp: Long, mode: Int, startSingTime: Float) {
        playing = listOf(code, timestamp, mode, startSingTime)
    }
}
