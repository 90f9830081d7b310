/*
 * Pairs the count and paged track flows the screen collects. The empty defaults emit nothing.
 */
package com.app.hero.ui.page.live.priority

import androidx.paging.PagingData
import com.app.hero.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

data class PriorityViewState(
    val priorityCount: Flow<Int> = emptyFlow(),
    val priorityList: Flow<PagingData<Track>> = emptyFlow(),
)
