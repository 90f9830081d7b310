/*
 * Converts each emitted queue list into tracks by calling sdk.updateUserInfo for every item, then
 * passes them downstream reversed, so the last queued item comes first.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import entity.QueueItem
import kotlinx.coroutines.flow.FlowCollector

class SongListCollector(
    private val collector: FlowCollector<List<Track>>,
    private val sdk: OkeLiveSdk,
) : FlowCollector<List<QueueItem>> {
    override suspend fun emit(value: List<QueueItem>) {
        collector.emit(
            value.map { item ->
                sdk.updateUserInfo(item.record.id, item.detail)
            }.asReversed()
        )
    }
}
