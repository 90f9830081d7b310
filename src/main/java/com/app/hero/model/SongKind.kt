package com.app.hero.model

/** The kinds of songs: hosting and AI challenges are special, sung ones are not. */
object SongKind {
    fun isSpecial(song: LiveSong): Boolean = song.micType != HostType.Normal
}
