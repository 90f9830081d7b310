/*
 * Paged lists and counts for the audience screen, each held as a flow. AudienceFragment reads only
 * vehicleList and restarts paging when a different flow arrives.
 */
package com.app.hero.ui.page.live.audience

import androidx.paging.PagingData
import chat.Conversation
import com.app.hero.model.Track
import kotlinx.coroutines.flow.Flow

data class AudienceViewState(
    val songList: Flow<PagingData<LiveUserSong>>,
    val userList: Flow<PagingData<Track>>,
    val vehicleCount: Flow<Int>,
    val vehicleList: Flow<PagingData<Track>>,
    val privateChatConvo: Flow<PagingData<Conversation>>,
    val priorityCount: Flow<Int>,
    val priorityList: Flow<PagingData<Track>>
)
