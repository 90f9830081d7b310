package com.app.hero.ui.page.live.utils

import logging.LiveLog

internal class ObserveMsgSetCollector(
    private val msgType: Int,
    private val sdk: OkeLiveSdk
) {
    suspend fun emit(value: Boolean) {
        LiveLog.log("observeMsgSet $msgType $value")

        // Only types 0–3, 100 and 101 map to a switch of the room's RoomMsgSet; any other type is
        // logged and otherwise ignored.
        when (msgType) {
            0 -> sdk.roomMsgSet.enter = value
            1 -> sdk.roomMsgSet.honor = value
            2 -> sdk.roomMsgSet.luckyStar = value
            3 -> sdk.roomMsgSet.redEnvelop = value
            100 -> sdk.roomMsgSet.carPrompt = value
            101 -> sdk.roomMsgSet.carEffect = value
        }
    }
}
