package effect

/** A sound effect the room plays: its id and where to load it from. */
data class SoundEffect(val id: Int, val url: String)
