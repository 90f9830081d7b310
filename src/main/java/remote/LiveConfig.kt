package remote

/**
 * How the user takes part in the room: as its host or not; whether the singer's audio engine runs,
 * and whether listeners watch a song's video.
 */
data class LiveConfig(val isHost: Boolean = false, val audioEngine: Boolean = false, val youTube: Boolean = true) {
    fun isAudioEngineEnabled(): Boolean = audioEngine

    fun isYouTubeEnabled(): Boolean = youTube
}
