/*
 * A sealed UI action whose single case carries the Reward to pay.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Reward
import mvi.UiAction

sealed interface PaymentAction: UiAction {
    data class Payment(val payable: Reward) : PaymentAction
}
