/*
 * Creates a room event state flow that starts in the Ready state.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableStateFlow

internal object StateHolderFactory : () -> MutableStateFlow<RoomEvent> {
    override fun invoke(): MutableStateFlow<RoomEvent> {
        return MutableStateFlow(RoomEvent.Ready)
    }
}
