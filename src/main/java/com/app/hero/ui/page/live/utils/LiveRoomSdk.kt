/*
 * Layers older method names over the room API: most members forward to a LiveRoomApi call under a
 * new name, while leaving, backgrounds, session info, song sync and room state stay for the
 * implementation.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.SongLive
import com.app.hero.ui.page.live.LevelItem
import kotlinx.coroutines.flow.StateFlow
import s6.RoomState

/** The room as the older screens use it: the room's API under the names they give its parts. */
interface LiveRoomSdk : LiveRoomApi {
    var recordVolume: Float
    val connectionState: StateFlow<ConnectionState>

    fun getLevelByIcon(icon: String): LevelItem = getLevelInfoByIcon(icon)
    fun getLevel(level: Int): LevelItem = getLevelInfo(level)
    fun findSongByUser(userId: String): LiveSong? = songOf(userId)
    /**
     * A non-numeric id gives null without any lookup; otherwise the Long overload does the search.
     */
    suspend fun findMember(userId: String): RoomUser? = userId.toLongOrNull()?.let { findMember(it) }
    /**
     * Online means the member lookup found the id, so each check costs one lookup.
     */
    suspend fun isUserOnline(id: Long): Boolean = findMember(id) != null
    fun setMonitorEnabled(on: Boolean) {
        phoneMonitorOn = on
    }
    /**
     * Sends with LiveSessionFacade.flagAB, passing the target ids on; with none the vararg is
     * empty.
     */
    fun send(message: LiveMessage, vararg toUsers: Long) = sendLiveMsg(message, LiveSessionFacade.flagAB, *toUsers)
    fun post(message: LiveMessage, channel: ChatChannel) = send(message)
    /** Leaves the room: the member is out of it, and its screen closes. */
    fun leaveRoom()
    fun changeBackground(bgId: String?, save: Boolean = false)
    fun fetchSessionInfo(): String?
    suspend fun syncSong(song: RoomSong)
    fun setCurrentSong(song: SongLive)
    fun updateRoomState(state: RoomState)
}

/** Where a private line goes. */
enum class ChatChannel { PRIVATE }

