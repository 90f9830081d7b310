/*
 * Chooses starting sound settings: initiators get every default of 1 (mode 0), anyone else the
 * same but with background music at 0.8.
 */
package audio

/** The sound a song starts with: for the mic-link initiator or a singer of the given key. */
data class AudioPresets(
    val bgmVolume: Float = 1f,
    val voiceVolume: Float = 1f,
    val volume: Float = 1f,
    val playMode: Int = 0,
    val tempo: Float = 1f,
) {
    companion object {
        fun create(initiator: Boolean, key: String?): AudioPresets =
            if (initiator) AudioPresets() else AudioPresets(bgmVolume = 0.8f, voiceVolume = 1f, tempo = 1f)
    }
}
