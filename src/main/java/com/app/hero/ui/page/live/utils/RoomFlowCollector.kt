/*
 * Forwards all room data liveDao observes for the room id and key into roomFlow, suspending until
 * that flow completes.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class RoomFlowCollector(
    private val sdk: OkeLiveSdk,
) {
    suspend fun collect(roomFlow: FlowCollector<Any?>, key: String?) {
        sdk.liveDao.observeRoomData(sdk.getRoomId(), key)
            .also {
                collector -> roomFlow.emitAll(collector)
            }
    }
}
