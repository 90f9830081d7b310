/*
 * Gathers a live room's whole surface into one interface. It extends the state, queue, actions,
 * chat, event, reward and player contracts. It adds room flows for the live, current song, counts,
 * info and status, and suspend calls for users, songs, gifts and text. Lifecycle calls include
 * join, pause, resume and release. Its default members only forward to another member:
 * observeAudience also filters its result, loadSongById casts its result, and the last group
 * passes the host's background music commands to playlist.
 */
package com.app.hero.ui.page.live.utils

import androidx.lifecycle.LifecycleEventObserver
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.ResourceMarker
import com.app.hero.model.SongLive
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import kotlinx.coroutines.CoroutineScope
import gift.GiftInfo
import gift.GiftResult
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import s6.RoomState
import androidx.paging.PagingData
import com.app.hero.ui.page.live.LiveEvent
import remote.LiveConfig
import request.UserRequest

/**
 * As a LifecycleEventObserver, an implementation must handle onStateChanged and can be added to a
 * Lifecycle's observers.
 */
interface LiveRoomApi : LiveStateSource, LifecycleEventObserver, LiveQueueSource, LiveRoomActions, LiveChatChannel,
    LiveEventSource, LiveRewardSource, LivePlayerControl {

    val errorFlow: SharedFlow<Throwable>

    suspend fun getUser(id: Long): UserProfile

    fun deleteSong(iid: Long)

    fun setHd(hd: Boolean)

    /**
     * isVideo is false when callers omit it.
     */
    fun priorityList(iid: Long, isVideo: Boolean = false): Flow<PagingData<Track>>

    fun applyResource(resource: ResourceMarker)

    fun pinSong(iid: Long)

    fun moveSong(iid: Long, index: Long)

    fun observeUser(scope: CoroutineScope, userId: Long)

    suspend fun sendGift(target: Track, giftInfo: GiftInfo, count: Int, result: GiftResult)

    fun join()

    val liveFlow: StateFlow<Live>

    fun submitList(list: List<String>)

    suspend fun requestSong(target: LiveSong)

    fun pause()

    suspend fun fetchText(): String

    fun resume()

    val currentSong: StateFlow<LiveCurrentSong?>

    /**
     * The override keyword means skipSong is already declared by one of the parent interfaces; it
     * is restated here.
     */
    override fun skipSong()

    val songQueue: SongQueue

    val onlineCount: Flow<Int>

    val heartValue: Flow<Int>

    val payloads: SharedFlow<PayloadKind>

    /**
     * The default limit of 5 is what observeAudience gets, since it passes no argument.
     */
    fun userPreview(limit: Int = 5): Flow<List<UserProfile>>

    suspend fun sendText(text: String)

    val queueSize: Flow<Int>

    fun isFollowing(userId: String): Flow<Boolean>

    fun onResult(result: UiState)

    fun songRank(iid: Long): Flow<Int>

    val liveInfo: StateFlow<LiveInfo>

    suspend fun updateUser(id: Long, data: UserRequest): UserProfile

    val duration: Float

    val position: Float

    val roomState: StateFlow<RoomState>

    fun refresh()

    fun addSong(info: SongLive)

    val config: LiveConfig

    suspend fun kickUser(id: Long): Boolean

    val songs: Flow<List<LiveSong>>

    fun songOf(userId: String): LiveSong?

    fun setLevelCfg(cfg: LevelCfg)

    suspend fun sendDanmaku(text: String)

    fun publicChat(scope: CoroutineScope): Flow<PagingData<LivePublicChatMsgItem>>

    val events: SharedFlow<LiveEvent>

    suspend fun sendMention(text: String, userIds: List<Int>)

    fun updateLiveInfo(info: LiveInfo)

    fun findSong(iid: Long): LiveSong?

    val status: StateFlow<RoomEvent>

    fun showUser(userId: Long)

    /**
     * force defaults to false, which is the value close() passes.
     */
    fun release(force: Boolean = false)

    fun setMute(mute: Boolean)

    /** The room's info, with its entry sound. */
    fun observeUiState(): StateFlow<LiveInfo> = liveInfo

    fun closeRoom()

    /** A screen's view model lets go of the room it acquired. */
    fun close() = release()

    /**
     * Returns the same flow as songRank for that iid, with nothing added.
     */
    fun observeVotes(iid: Long): Flow<Int> = songRank(iid)

    /** The room's info, with its decoration. */
    val uiState: StateFlow<LiveInfo> get() = liveInfo
    /**
     * Keeps only Track elements, so the list can be shorter than the preview: 5 profiles, 2 of
     * them not Track, give 3.
     */
    fun observeAudience(): Flow<List<Track>> = userPreview().map { it.filterIsInstance<Track>() }
    fun observeOnlineCount(): Flow<Int> = onlineCount
    fun observeQueueSize(): Flow<Int> = queueSize
    /**
     * Calls the Boolean setAutoPlay overload with true.
     */
    fun setAutoPlay() = setAutoPlay(true)

    /** The member's profile, fetched when it isn't known. */
    suspend fun loadSongById(userId: Long): Track = getUser(userId) as Track

    /** Whether the member is in the room now. */
    fun observeIsAdmin(userId: String): Flow<Boolean>

    /** The host's background music, which the host's controls drive. */
    val playlist: LivePlaylistController
    /**
     * Reads the playlist state's current value once, without suspending; seeing later changes
     * needs stateFlow collected.
     */
    fun snapshot(): CompereState = playlist.stateFlow.value
    suspend fun refreshSuspend() = playlist.refreshSuspend()
    suspend fun switchTo(id: Int) = playlist.switchTo(id)
    /**
     * force defaults to false and is passed as is to comperePlayBGM, together with the id.
     */
    fun select(id: String, force: Boolean = false) = playlist.comperePlayBGM(id, force)
    suspend fun pauseSuspend() = playlist.pauseSuspend()
    suspend fun skipSuspend() = playlist.skipSuspend()
    suspend fun resumeSuspend() = playlist.resumeSuspend()
    fun stop() = playlist.stopAll()
}
