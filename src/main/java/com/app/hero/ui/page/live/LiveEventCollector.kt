/*
 * Builds a flow collector that hands each room event payload to the view model. A level-up payload
 * becomes a dispatched room action carrying its intro text and icon URL. The Unknown payload kind
 * opens a prompt dialog, and any other payload is ignored.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveRoomModels
import com.app.hero.ui.page.live.utils.PayloadKind
import dialog.DialogConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理房间事件
 */
internal fun LiveEventCollector(model: LiveViewModel) = FlowCollector<PayloadKind> { x ->
    handleEvent(model, x)
}

private suspend fun handleEvent(model: LiveViewModel, x: PayloadKind) {
    if (x is LiveRoomModels.LiveRoomLevelUp) {
        model.dispatch(RoomAction.LiveRoomLevelUp(x.lvIntro, x.lvIconUrl))
    } else if (x == PayloadKind.Unknown) {
        // The dialog uses only fixed string resources, so no payload data reaches it.
        model.showDialog(
            DialogConfig(
                R.string.dia_prompt_str,
                R.string.be_manager_del_song,
                positiveText = R.string.dia_ok_str
            )
        )
    }
}
