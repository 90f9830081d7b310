/*
 * A playback contract: length and position in milliseconds, and stop.
 */
package player

/** The player that plays a song when the room's SDK does not: its length and position (ms). */
interface Player {
    fun getDuration(): Long
    fun getPosition(): Long
    fun stop()
}
