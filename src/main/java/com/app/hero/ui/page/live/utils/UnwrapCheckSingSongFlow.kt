/*
 * Passes each decoded ApiResponse through remoteRepository.unwrap and emits the returned value, as
 * the last stage of the check-sing-song chain. Any exception unwrap throws propagates out of
 * collect to the collecting caller.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ApiResponse
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UnwrapCheckSingSongFlow(
    private val upstream: Flow<ApiResponse>,
    private val remoteRepository: RemoteRepository
) : Flow<ApiResponse> {
    private class UnwrapCheckSingSongCollector(
        private val collector: FlowCollector<ApiResponse>,
        private val remoteRepository: RemoteRepository
    ) : FlowCollector<ApiResponse> {
        override suspend fun emit(value: ApiResponse) {
            // Downstream sees unwrap's return value, not the decoded response itself.
            collector.emit(remoteRepository.unwrap(value))
        }
    }

    override suspend fun collect(collector: FlowCollector<ApiResponse>) {
        upstream.collect(UnwrapCheckSingSongCollector(collector, remoteRepository))
    }
}
