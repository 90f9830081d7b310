package lyric

/** One line of a song's lyrics: its start time in milliseconds and its text. */
data class LyricLine(val time: Long, val str: String)
