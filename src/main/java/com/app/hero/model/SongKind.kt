/*
 * isSpecial is true for any mic type but Normal; hasSongFrom matches on uid and is false for an
 * empty queue.
 */
package com.app.hero.model

/** The kinds of songs: hosting and AI challenges are special, sung ones are not. */
object SongKind {
    fun isSpecial(song: LiveSong): Boolean = song.micType != HostType.Normal
}

/** Whether any song of the queue is the user's. */
fun List<LiveSong>.hasSongFrom(userId: Long): Boolean = any { it.uid == userId }
