/*
 * Final stage of the room-member chain: each RemoteRoomUserInfo from the decode stage goes to
 * remoteRepository.unwrap, and the value it returns, of the same type, is emitted downstream. Work
 * happens only while collect runs, one upstream value at a time.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.utils.RoomUserInfoRepo.RemoteRoomUserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class UnwrapRoomUserInfoFlow(
    private val upstream: Flow<RemoteRoomUserInfo>,
    private val remoteRepository: RemoteRepository
) : Flow<RemoteRoomUserInfo> {
    private class UnwrapRoomUserInfoCollector(
        private val collector: FlowCollector<RemoteRoomUserInfo>,
        private val remoteRepository: RemoteRepository
    ) : FlowCollector<RemoteRoomUserInfo> {
        override suspend fun emit(value: RemoteRoomUserInfo) {
            // Because unwrap keeps the type parameter, the downstream collector still receives a
            // RemoteRoomUserInfo.
            collector.emit(remoteRepository.unwrap(value))
        }
    }

    override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
        upstream.collect(UnwrapRoomUserInfoCollector(collector, remoteRepository))
    }
}
