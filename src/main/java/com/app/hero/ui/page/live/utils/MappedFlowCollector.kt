package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import kotlinx.coroutines.flow.FlowCollector
import v0.r0_2
import v0.u0_2

class MappedFlowCollector(
    val upstream: FlowCollector<r0_2<Track>>,
    val sdk: OkeLiveSdk
) : FlowCollector<r0_2<Any>> {
    /**
     * Each item goes through u0_2.d with a new LoadUser before forwarding.
     */
    override suspend fun emit(value: r0_2<Any>) {
        upstream.emit(u0_2.d(value, LoadUser(sdk)))
    }
}
