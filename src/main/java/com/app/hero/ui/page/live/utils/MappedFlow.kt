/*
 * Wraps a paging flow so that each PagingData it emits is turned into Track pages by
 * MappedFlowCollector on collection.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

class MappedFlow(
    val upstream: Flow<PagingData<Any>>,
    val sdk: OkeLiveSdk
) : Flow<PagingData<Track>> {
    override suspend fun collect(collector: FlowCollector<PagingData<Track>>) {
        upstream.collect(MappedFlowCollector(collector, sdk))
    }
}
