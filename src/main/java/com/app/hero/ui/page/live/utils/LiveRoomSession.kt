/*
 * Contract for a per-room lm session: it publishes LmState through a StateFlow, takes incoming
 * LiveMessages and user or request changes, and is reset or released by its owner.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.Track
import kotlinx.coroutines.flow.StateFlow

interface LiveRoomSession {
    val stateFlow: StateFlow<LmState>
    fun reset()
    fun handleMessage(msg : LiveMessage)
    fun updateUser(user : Track)
    fun addLmUser(user : Track)
    fun removeLmUser(user : Track)
    fun setMuted(mute : Boolean)
    fun addLmRequest(user : Track)
    fun removeLmRequest(user : Track)
    fun updateLmStatus(iid : Long, lmOn : Boolean)
    fun release()
    companion object {
        fun create(liveSong: LiveSong, lmMaxCount : Byte, lmOn : Boolean, lmUser : List<Track>, lmRequestUser : List<Track>, messageManager : RoomEventListener) : LiveRoomSession {
            // toInt keeps the Byte's sign, so the session receives a count between -128 and 127.
            return DefaultLiveRoomSession(liveSong, lmMaxCount.toInt(), lmOn, lmUser, lmRequestUser, messageManager)
        }
    }
}
