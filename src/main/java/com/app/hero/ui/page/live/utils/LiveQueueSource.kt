/*
 * Contract for the room's song queue and members: commands to top, stop or give up a song,
 * suspending lookups of members, permissions and the nickname, and flows of the member count, gift
 * events and paged audience and member lists.
 */
package com.app.hero.ui.page.live.utils

import androidx.paging.PagingData
import com.app.hero.model.LiveSong
import com.app.hero.model.Member
import com.app.hero.model.Track
import com.app.hero.ui.page.live.audience.AudienceItem
import datasource.CountMap
import entity.StatsValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow

/** The room's song queue and its members, as the room's screens read and change them. */
interface LiveQueueSource {
    fun topSong(songId: Long)
    fun stopSing()
    fun giveUpSing()
    suspend fun updateSong(song: LiveSong)
    suspend fun checkPermission(id: Long): Boolean
    /**
     * Null when no member has that id.
     */
    suspend fun findMember(id: Long): Member?
    suspend fun getNickname(): String
    fun observeCount(): Flow<Int>
    /**
     * A SharedFlow broadcasts each event to every collector; a late subscriber sees earlier events
     * only if the implementation replays them.
     */
    fun observeEvents(): SharedFlow<GiftEvent>
    fun observeAudience(scope: CoroutineScope): Flow<PagingData<AudienceItem>>
    fun pagedMembers(targetId: Long, includeAll: Boolean): Flow<PagingData<Track>>
}
