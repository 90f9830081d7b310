/*
 * A sealed set of room UI actions. Most cases are data classes, so equal payloads compare equal.
 * ResetAction carries no data, and Payment mirrors PaymentAction.Payment.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Reward
import com.app.hero.model.UserProfile
import mvi.UiAction

sealed interface RoomAction: UiAction {
    data class Payment(val payable: Reward) : RoomAction
    data class TagUser(
        val info: UserProfile
    ) : RoomAction

    data class LiveRoomLevelUp(val lvIntro: String, val lvIconUrl: String) : RoomAction
    data class ShowInputText(val text: String, val isEmoji: Boolean, val inType: Int) : RoomAction
    object ResetAction : RoomAction
}
