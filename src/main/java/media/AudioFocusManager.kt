package media

/** The app's audio focus, handed to the room with its other dependencies. */
class AudioFocusManager
