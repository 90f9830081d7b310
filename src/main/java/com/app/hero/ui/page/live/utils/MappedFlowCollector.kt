/*
 * Converts each page to Tracks: items are cast to UserEntry, so any other type throws
 * ClassCastException, and a null loadUser result becomes sdk.defaultUser().
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.Track
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData
import androidx.paging.map
import w1.UserEntry

class MappedFlowCollector(
    val upstream: FlowCollector<PagingData<Track>>,
    val sdk: OkeLiveSdk
) : FlowCollector<PagingData<Any>> {
    /**
     * Each item goes through a new LoadUser before forwarding.
     */
    override suspend fun emit(value: PagingData<Any>) {
        upstream.emit(value.map { loadUser(sdk, it as UserEntry) ?: sdk.defaultUser() })
    }
}
