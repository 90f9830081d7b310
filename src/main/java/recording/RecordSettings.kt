/*
 * Holds the recording volume, which is 1f until setVolume changes it.
 */
package recording

/** The recording volume the user set, applied when recording opens. */
object RecordSettings {
    var volume = 1f
        private set

    fun setVolume(volume: Float) {
        this.volume = volume
    }
}
