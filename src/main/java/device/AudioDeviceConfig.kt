/*
 * Answers whether to boost the voice through one shared instance, reading SpStore on each call;
 * the answer is false when nothing is stored.
 */
package device

import prefs.SpStore

/** What the app knows of this device's audio: whether the voice must be boosted. */
class AudioDeviceConfig private constructor() {
    fun needsVoiceBoost(): Boolean = SpStore.get("key_voice_boost", false)

    companion object {
        private val instance = AudioDeviceConfig()

        fun getInstance() = instance
    }
}
