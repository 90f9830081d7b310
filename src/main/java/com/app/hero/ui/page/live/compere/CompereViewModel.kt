/*
 * Maps each compere intent to one call on the injected LiveRoomApi, most of them inside launch so
 * they run as coroutines, while ChooseUser and Stop call it straight away. The state flow is
 * seeded once from the api's snapshot, and nothing in this class writes to it afterwards.
 */
package com.app.hero.ui.page.live.compere

import base.MviViewModel
import base.launch
import com.app.hero.ui.page.live.utils.LiveRoomApi
import compere.CompereIntent
import compere.CompereState
import kotlinx.coroutines.flow.MutableStateFlow
import v4.RoomManager

class CompereViewModel(
    private val okeLive: LiveRoomApi
) : MviViewModel<CompereState, CompereIntent>() {

    /**
     * The snapshot is read once, at construction, so later api changes do not reach this flow
     * through this code.
     */
    private val _state = MutableStateFlow(CompereState(okeLive.snapshot()))

    override val state: MutableStateFlow<CompereState>
        get() = _state

    fun handleIntent(intent: CompereIntent) {
        when (intent) {
            CompereIntent.Open -> openCompere()
            CompereIntent.Close -> closeCompere()

            is CompereIntent.ChooseUser -> chooseUser(intent.id)
            is CompereIntent.SelectAnt -> selectAnt(intent.antId)

            CompereIntent.Prepare -> prepareCompere()
            CompereIntent.Stop -> stopLive()
            CompereIntent.End -> endCompere()
        }
    }

    /**
     * Releases the api before the base class clears itself.
     */
    override fun onCleared() {
        // Uses the default argument of release
        okeLive.release()
        super.onCleared()
    }

    private fun prepareCompere() {
        launch {
            okeLive.refreshSuspend()
        }
    }

    private fun selectAnt(antId: Int) {
        // Both steps share one coroutine, so RoomManager already holds the new ant id when
        // switchTo runs.
        launch {
            val room = RoomManager.getInstance()
            room.setAntId(antId)
            okeLive.switchTo(antId)
        }
    }

    private fun chooseUser(id: String) {
        // Uses the default value of the second argument
        okeLive.select(id)
    }

    private fun closeCompere() {
        launch {
            okeLive.pauseSuspend()
        }
    }

    private fun openCompere() {
        launch {
            okeLive.skipSuspend()
        }
    }

    private fun stopLive() {
        // Like select, this is called directly rather than launched.
        okeLive.stop()
    }

    private fun endCompere() {
        launch {
            okeLive.resumeSuspend()
        }
    }

}
