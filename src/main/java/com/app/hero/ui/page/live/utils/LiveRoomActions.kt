/*
 * Commands a room UI can issue for the lm mode, autoplay, the song queue and individual users,
 * plus a nullable LmState flow.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface LiveRoomActions {
    fun setLmEnabled(lmOn: Boolean)
    fun setAutoPlay(isOn: Boolean)
    fun setUserMute(mute: Boolean, userId: Long)
    fun removeUser(userId: Long)
    fun skipSong()
    fun clearQueue()
    fun inviteUser(userId: Long)
    val lmStateFlow: StateFlow<LmState>?
}
