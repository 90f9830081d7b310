/*
 * A cold flow of track lists: each collection collects the queue source and sends every list
 * through SongListCollector for conversion and reversal.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import entity.QueueItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SongListFlow(
    private val source: Flow<List<QueueItem>>,
    private val sdk: OkeLiveSdk,
) : Flow<List<Track>> {
    override suspend fun collect(collector: FlowCollector<List<Track>>) {
        source.collect(SongListCollector(collector, sdk))
    }
}
