/*
 * Keeps the drawer's view state and copies in the drawer state carried by each loaded room state,
 * while every other room state leaves it unchanged.
 */
package com.app.hero.ui.page.live.audience

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import l1.ReducerViewModel
import r6.DrawerState

class LiveDrawerViewModel : ReducerViewModel<LiveDrawerViewState, LiveRoomState>() {
    override val state = MutableStateFlow(LiveDrawerViewState())
    /**
     * Only loaded room states carry a drawer state, so only they reach reduce.
     */
    override fun dispatch(intent: LiveRoomState) {
        when (intent) {
            is LiveRoomState.LoadedState -> reduce(intent.state)
            else -> {}
        }
    }

    private fun reduce(state: DrawerState) = this.state.update {
        it.copy(state = state)
    }
}
