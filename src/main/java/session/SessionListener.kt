package session

/** Hears when the app's audio focus changes. */
interface SessionListener {
    fun onAudioFocusChange(focusChange: Int)
}
