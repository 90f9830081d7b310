/*
 * Writes the priority users of each queued song to the live DAO, keyed by the song's iid.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.QueueSong
import coroutine.CollectScope

internal class SyncPriorityUsers(
    private val songs: Array<out QueueSong>?,
    private val sdk: OkeLiveSdk
) {
    suspend operator fun CollectScope.invoke() {
        songs?.forEach { song ->
            val prioirtyUsers = song.prioirtyUsers
            // A null songs array, or a song whose users are null or empty, makes no DAO call for
            // that song.
            if (prioirtyUsers != null && prioirtyUsers.isNotEmpty()) {
                sdk.liveDao.setPriorityUsers(song.iid, *prioirtyUsers)
            }
        }
    }
}
