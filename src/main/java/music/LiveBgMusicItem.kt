/*
 * A background music item whose name and url are empty by default.
 */
package music

/** A piece of the host's background music. */
data class LiveBgMusicItem(val id: String, val name: String = "", val url: String = "")

typealias MusicItem = LiveBgMusicItem
