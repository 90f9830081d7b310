/*
 * Wraps a room song so the challenge can read it as a SongInfo.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveSessionFacade
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.RoomSong
import g5.SongInfo

/** The room's queue as the AI challenge reads it. */
object LiveRoomHelper {
    class QueueItem(private val song: RoomSong) {
        fun getSong(): SongInfo = SongInfo(song)
    }

    /** The song if it is still in the room's queue. */
    fun findQueueItem(song: RoomSong): QueueItem? =
        OkeLiveSdk.instance?.findSong(song.iid)?.let { QueueItem(song) }
}
