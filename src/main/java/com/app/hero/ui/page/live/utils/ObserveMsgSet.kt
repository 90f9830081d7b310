/*
 * Watches the stored setting for one message type and, through collectLatest, passes each value to
 * a collector that updates the room's message switches.
 */
package com.app.hero.ui.page.live.utils

import coroutine.CollectScope
import kotlinx.coroutines.flow.collectLatest
import com.app.hero.ui.page.live.utils.RoomMsgSet

internal class ObserveMsgSet(
    private val msgType: Int,
    private val sdk: OkeLiveSdk
) {
    suspend operator fun CollectScope.invoke() {
        RoomMsgSet.observeSetting(msgType).collectLatest(ObserveMsgSetCollector(msgType, sdk)::emit)
    }
}
