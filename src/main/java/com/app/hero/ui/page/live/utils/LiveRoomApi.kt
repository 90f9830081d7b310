package com.app.hero.ui.page.live.utils

import androidx.lifecycle.r_2
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.ResourceMarker
import com.app.hero.model.SongLive
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import fj.n0_2
import gift.GiftInfo
import gift.GiftResult
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2
import s6.f_2
import v0.r0_2
import w1.q_2

/**
 * Combines the room's state, queue, actions, chat, events, rewards and player control into one
 * type.
 */
interface LiveRoomApi : LiveStateSource, r_2, LiveQueueSource, LiveActions, LiveChatChannel,
    LiveEventSource, LiveRewardSource, LivePlayerControl {

    val errorFlow: c0_2<Throwable>

    suspend fun getUser(id: Long): UserProfile

    fun deleteSong(iid: Long)

    fun setHd(hd: Boolean)

    /**
     * asc defaults to false when the caller omits it.
     */
    fun priorityList(iid: Long, asc: Boolean = false): g_2<r0_2<UserProfile>>

    fun applyResource(resource: ResourceMarker)

    fun pinSong(iid: Long)

    fun moveSong(iid: Long, index: Long)

    fun observeUser(scope: n0_2, userId: Long)

    suspend fun sendGift(target: Track, giftInfo: GiftInfo, count: Int, result: GiftResult)

    fun join()

    val liveFlow: m0_2<Live>

    fun submitList(list: List<String>)

    suspend fun requestSong(target: LiveSong)

    fun pause()

    suspend fun fetchText(): String

    fun resume()

    val currentSong: m0_2<LiveCurrentSong>

    fun skipSong()

    val songQueue: SongQueue

    val onlineCount: g_2<Int>

    val heartValue: g_2<Int>

    val payloads: c0_2<PayloadKind>

    /**
     * limit defaults to 5 when the caller omits it.
     */
    fun userPreview(limit: Int = 5): g_2<List<UserProfile>>

    suspend fun sendText(text: String)

    val queueSize: g_2<Int>

    fun isFollowing(userId: String): g_2<Boolean>

    fun onResult(result: LiveResult)

    fun songRank(iid: Long): g_2<Int>

    val liveInfo: m0_2<LiveInfo>

    suspend fun updateUser(id: Long, data: q_2): UserProfile

    val duration: Float

    val position: Float

    val roomState: f_2

    fun refresh()

    fun addSong(info: SongLive)

    val config: LiveConfig

    suspend fun kickUser(id: Long): Boolean

    val songs: g_2<List<LiveSong>>

    /**
     * User ids are Strings here and in isFollowing, but Long in getUser, showUser and kickUser.
     */
    fun songOf(userId: String): LiveSong

    fun setLevelCfg(cfg: LevelCfg)

    suspend fun sendDanmaku(text: String)

    fun publicChat(scope: n0_2): g_2<r0_2<LivePublicChatMsgItem>>

    val events: c0_2<LiveEvent>

    /**
     * These ids are Int, unlike the Long ids used elsewhere in this interface.
     */
    suspend fun sendMention(text: String, userIds: List<Int>)

    fun updateLiveInfo(info: LiveInfo)

    fun findSong(iid: Long): LiveSong

    val status: m0_2<LiveStatus>

    fun showUser(userId: Long)

    /**
     * force defaults to false when the caller omits it.
     */
    fun release(force: Boolean = false)

    fun setMute(mute: Boolean)
}
