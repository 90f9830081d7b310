package com.app.hero.ui.page.live.utils

import logging.LiveLog

internal class ObserveMsgSetCollector(
    private val msgType: Int,
    private val sdk: OkeLiveSdk
) {
    suspend fun emit(value: Boolean) {
        LiveLog.log("observeMsgSet $msgType $value")

        // Only types 0–3, 100 and 101 map to a setter; any other type is logged and otherwise
        // ignored.
        when (msgType) {
            0 -> sdk.roomActions.setMsgSet0(value)
            1 -> sdk.roomActions.setMsgSet1(value)
            2 -> sdk.roomActions.setMsgSet2(value)
            3 -> sdk.roomActions.setMsgSet3(value)
            100 -> sdk.roomActions.setMsgSet100(value)
            101 -> sdk.roomActions.setMsgSet101(value)
        }
    }
}
