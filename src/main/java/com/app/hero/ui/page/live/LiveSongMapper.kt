/*
 * Wraps a room song's iid in a QueueRecord and a QueueItem whose second value is null.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.RoomSong
import entity.QueueItem
import entity.QueueRecord

/** A room song as the queue's rows name it. */
object LiveSongMapper {
    fun toQueueItem(song: RoomSong): QueueItem = QueueItem(QueueRecord(song.iid), null)
}
