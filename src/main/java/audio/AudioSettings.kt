/*
 * Reads the listener volume from SpStore, falling back to 1.
 */
package audio

import prefs.SpStore

/** The listener's audio settings, kept in the app's preferences. */
class AudioSettings {
    fun listenerVolume(): Float = SpStore.getFloat("key_listener_volume", 1f)
}
