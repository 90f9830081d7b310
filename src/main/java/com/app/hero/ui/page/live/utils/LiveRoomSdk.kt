package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.app.AlertDialog
import com.app.hero.model.LiveSong
import com.app.hero.model.SongLive
import com.app.hero.ui.page.live.LevelItem
import kotlinx.coroutines.flow.StateFlow
import s6.RoomState

/** The room as the older screens use it: the room's API under the names they give its parts. */
interface LiveRoomSdk : LiveRoomApi {
    /** The song being loaded for the user to sing, while one is. */
    val songLoader: SongLoader? get() = null
    var recordVolume: Float
    val connectionState: StateFlow<ConnectionState>

    fun getLevelByIcon(icon: String): LevelItem = getLevelInfoByIcon(icon)
    fun getLevel(level: Int): LevelItem = getLevelInfo(level)
    fun findSongByUser(userId: String): LiveSong? = songOf(userId)
    suspend fun findMember(userId: String): RoomUser? = userId.toLongOrNull()?.let { findMember(it) }
    suspend fun isUserOnline(id: Long): Boolean = findMember(id) != null
    fun setMonitorEnabled(on: Boolean) {
        phoneMonitorOn = on
    }
    fun send(message: LiveMessage, vararg toUsers: Long) = sendLiveMsg(message, LiveSessionFacade.flagAB, *toUsers)
    fun post(message: LiveMessage, channel: ChatChannel) = send(message)
    fun leaveRoom() = release()
    fun changeBackground(bgId: String?, save: Boolean = false)
    fun fetchSessionInfo(): String?
    suspend fun syncSong(song: RoomSong)
    fun setCurrentSong(song: SongLive)
    fun updateRoomState(state: RoomState)
}

/** Where a private line goes. */
enum class ChatChannel { PRIVATE }

/** A song being loaded: how far, or why it failed. */
data class SongLoadState(val song: LiveSong, val progress: Int = 0, val error: String? = null)

sealed interface SongLoadAction {
    object ErrorConfirmed : SongLoadAction
    object Cancel : SongLoadAction
    data class Accept(val accepted: Boolean) : SongLoadAction
}

interface SongLoader {
    val state: StateFlow<SongLoadState?>
    fun dispatch(action: SongLoadAction)
}

/** Shows how far the song has loaded, and lets the singer start (accept) or cancel. */
class SongLoadDialog(
    singConfig: String?,
    autoStart: Boolean,
    activity: Activity,
    progress: Int,
    onAccept: (Boolean) -> Unit,
    onCancel: () -> Unit,
    tip: String?,
) : AlertDialog(activity) {
    private val text = tip.orEmpty()

    init {
        setMessage("$text $progress%")
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ -> onAccept(autoStart) }
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ -> onCancel() }
    }

    fun setProgress(progress: Int) = setMessage("$text $progress%")
}
