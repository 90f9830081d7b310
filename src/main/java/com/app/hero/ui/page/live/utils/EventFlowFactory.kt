/*
 * Creates a new MutableSharedFlow of GiftEvent with no replay and no buffer.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableSharedFlow

internal object EventFlowFactory : () -> MutableSharedFlow<GiftEvent> {
    override fun invoke(): MutableSharedFlow<GiftEvent> {
        return MutableSharedFlow()
    }
}
