/*
 * Creates an empty synchronized song list keyed by each song's timestamp.
 */
package com.app.hero.ui.page.live.utils

internal object SongCacheFactory : () -> SynchronizedKeyedList<Long, RoomSong> {
    override fun invoke(): SynchronizedKeyedList<Long, RoomSong> {
        return SynchronizedKeyedList(
            keyFunction = SongIdSelector
        )
    }
}
