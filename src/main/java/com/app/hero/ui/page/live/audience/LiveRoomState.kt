/*
 * Sealed live-room state; the loaded state here wraps a `UiState`.
 */
package com.app.hero.ui.page.live.audience

import common.UiState

sealed interface LiveRoomState {
    class LoadedState(val state: UiState) : LiveRoomState
}
