package com.app.hero.ui.page.live.utils

/**
 * The key is the song's timestamp, not an id.
 */
internal object SongIdSelector : (RoomSong) -> Long {
    override fun invoke(song: RoomSong): Long {
        return song.timestamp
    }
}
