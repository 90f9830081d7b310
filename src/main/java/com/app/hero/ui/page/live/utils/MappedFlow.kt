package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import v0.r0_2

/**
 * Each collect starts a new upstream collection and maps every item.
 */
class MappedFlow(
    val upstream: Flow<r0_2<Any>>,
    val sdk: OkeLiveSdk
) : Flow<r0_2<Track>> {
    override suspend fun collect(collector: FlowCollector<r0_2<Track>>) {
        upstream.collect(MappedFlowCollector(collector, sdk))
    }
}
