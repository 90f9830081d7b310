/*
 * Adapts the room SDK to what the live view model consumes. Most members are default methods that
 * rename or reshape SDK flows and calls, such as status, events, queueSize and liveInfo, while
 * messages, handleMessage, lmStates, tagUser, updateSession and updateRoomExtras are left to the
 * implementation. linkMic turns each mic-link intent into one SDK call, and closing the
 * full-screen web view moves on to the next held item through FullWebViewHost. OkeLive names the
 * same interface.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.HostType
import com.app.hero.model.HotUser
import com.app.hero.model.LiveSetting
import com.app.hero.model.MessageType
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.ui.page.live.EnterRoomResult
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveIntent
import com.app.hero.ui.page.live.RoomInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import prefs.AppPreferences

/** The room engine as LiveViewModel drives it (the view model calls it OkeLive). */
interface LiveRoomInfoProvider : LiveRoomSdk, FullWebViewHost {
    /**
     * The SDK's status flow, under the view model's name.
     */
    fun roomEvents(): Flow<RoomEvent> = status
    fun onlineCount(): Flow<Int> = onlineCount

    /** How many gift items wait for the room's web view. */
    fun giftCount(): Flow<Int> = liveDao.items.map { it.size }
    /**
     * The DAO whose items flow giftCount maps to its size, emitting again each time the items
     * change.
     */
    val liveDao: dao.LiveDao
    val aiqaManager: AiChallengeManager
    fun userEvents(): Flow<LiveEvent> = events

    /** The chat lines and notices that the room receives. */
    fun messages(): Flow<LiveMessage>

    /** The chat lines, as bullet comments. */
    fun danmu(): Flow<LiveMessage> = messages().filter { it.type == MessageType.CHAT }
    fun songCount(): Flow<Int> = queueSize
    fun hotUsers(): Flow<List<HotUser>> = userPreview()
    fun updateRoomInfo(info: RoomInfo) = updateLiveInfo(info)
    fun updateSession(settings: LiveSetting)

    /**
     * The version is stored under key_int_level_json_version only after setLevelCfg returns; if
     * that throws, the old version stays.
     */
    fun updateLevels(levels: LevelCfg, version: Int) {
        setLevelCfg(levels)
        AppPreferences.put("key_int_level_json_version", version)
    }

    /**
     * Identical to updateRoomInfo: both pass the info to updateLiveInfo unchanged.
     */
    fun updateRoomDetail(detail: RoomInfo) = updateLiveInfo(detail)

    /** What entering cost or gave: a price to pay is published as a room event. */
    fun updateRoomExtras(extras: EnterRoomResult)
    /**
     * Retrying is just joining again; no state is reset first.
     */
    fun retry() = join()

    suspend fun linkMic(intent: LiveIntent.LinkMic) {
        when (val event = intent.event) {
            is LiveEvent.LmSwitch -> setLmEnabled(event.lmOn)
            is LiveEvent.LmAccept -> inviteUser(event.userId)
            is LiveEvent.LmExit -> removeUser(event.userId)
            // User id 0 mutes every seated member.
            is LiveEvent.LmMute -> setUserMute(event.mute, if (event.allMute) 0L else ServerClock.getUserId())
            // Starting resends the current song as a request; with no current song nothing
            // happens.
            LiveEvent.LmStartEvent -> currentSong.value?.let { requestSong(it) }
            // Cancelling removes the local user, the same call LmExit makes for any given user.
            LiveEvent.LmCancelEvent -> removeUser(ServerClock.getUserId())
        }
    }

    /** A closed full-screen web view lets the next held item show. */
    fun setFullWebView(show: Boolean) {
        // Showing does nothing here; only a close moves on to the next item.
        if (!show) onNextShowFullWebView()
    }

    /**
     * A SongLive is added as it is; any other SongItem is wrapped with Normal mode and Normal host
     * type.
     */
    fun play(song: SongItem) = addSong(song as? SongLive ?: SongLive(song, SongMode.Normal, HostType.Normal))
    fun handleMessage(message: LiveMessage)
    /**
     * Only Reconnect events pass, reduced to their roomId.
     */
    fun roomSwitches(): Flow<Int> = events.filterIsInstance<LiveEvent.Reconnect>().map { it.roomId }
    /**
     * Drops the null current song, so collectors see only set songs and nothing while none is set.
     */
    fun playState(): Flow<LiveCurrentSong> = currentSong.filterNotNull()

    /** The mic link of the song being sung, while it has one. */
    fun lmStates(): Flow<LmState>

    /** Loads the user and hands them to the screen to tag. */
    fun tagUser(scope: CoroutineScope, userId: Long)
    /**
     * The local user's id is turned into a string to match the String overload of isMuted.
     */
    fun isMuted(): Boolean = isMuted(ServerClock.getUserId().toString())
    /**
     * The SDK's liveInfo state, so a new collector gets the latest info at once.
     */
    fun roomInfo(): StateFlow<RoomInfo> = liveInfo
}

/**
 * An alias, not a new type: both names refer to the same interface.
 */
typealias OkeLive = LiveRoomInfoProvider
