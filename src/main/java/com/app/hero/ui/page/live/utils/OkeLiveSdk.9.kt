package com.app.hero.ui.page.live.utils

import account.AccountListener
import account.AccountManager
import account.AccountStore
import com.app.hero.library.Flag
import com.app.hero.model.Live
import com.app.hero.model.LiveSetting
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.Track
import com.app.hero.model.toJson
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.audience.AudienceItem
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.mir.okelive.QueueUser
import java.util.Vector
import kotlin.coroutines.Continuation
import kotlin.text.Charsets
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import log.LiveLog
import member.RoomMember
import paging.pagerFlow

class OkeLiveSdk private constructor(
    private val delegate: LiveContext
) : LiveSdkBase(),
    LiveRoomApi,
    LiveContext by delegate,
    LiveRoom,
    AccountListener,
    KAudio.HeadSetStateListener,
    OkePlayerEventListener {

    private var fallbackPlayer: w4.z_2? = null
    private var youTubeManager: YouTubeManager? = null
    private var roomSession: LiveRoomSession? = null
    private var liveObserver: LiveObserver? = null

    private val accountStore: AccountStore

    // Queue of coroutine tasks run one after another
    private val taskChannel: hj.f_2<suspend fj.n0_2.() -> Unit>

    private val okeLiveLazy: Lazy<OkeLive>

    private var currentRoom: RoomUser? = null

    private val currentSongFlowLazy: Lazy<MutableStateFlow<RoomCurrentSong>>
    private val songCache = LinkedHashMap<Long, Track>()
    private val roomSongsLazy: Lazy<KeyedList<Long, RoomSong>>
    private val statusFlowLazy: Lazy<MutableStateFlow<RoomStatus>>
    private val liveFlow: MutableStateFlow<Live>
    private val liveSettingLazy: Lazy<LiveSetting>
    private val eventFlowLazy: Lazy<kotlinx.coroutines.flow.x_2<RoomEvent>>
    private val noticeFlowLazy: Lazy<kotlinx.coroutines.flow.x_2<RoomNotice>>
    private val controllerLazy: Lazy<LiveController>
    private val chatFlow: MutableStateFlow<LiveInfo?>
    private val settingsHolderLazy: Lazy<LiveSettingsHolder>
    private val songRepository: RoomMessageSender
    private val tmpRoomLazy: Lazy<RoomUser>
    /**
     * Vector methods are synchronized, so adds from different threads do not interleave.
     */
    private val pendingMessages = Vector<LiveItem>()
    private val roomSongsFlow: Flow<List<LiveSong>>
    private val onlineCountFlow: Flow<Int>
    private val userCacheLazy: Lazy<LiveUserCache>

    /**
     * These properties have no backing field; reads and writes go through the OkeLive delegate.
     */
    override var reverbGain: Float by okeLive()
    override var key: Int by okeLive()
    override var amationVolume: Float by okeLive()
    override var highDefinition: Boolean by okeLive()
    override var recordVolume: Float by okeLive()

    private val userCache: LiveUserCache
        get() = userCacheLazy.value

    override fun onUserListChanged(users: Array<QueueUser>?) {
        LiveLog.logger.info("onUserListChanged")
        launchTask {
            // A null user list is cached as an empty one.
            userCache.cacheUsers(users ?: arrayOf())
        }
    }

    override fun findSong(userId: String): LiveSong? {
        // Returns the first match in list order when a user has several songs.
        return roomSongs.firstOrNull { it.userId == userId }
    }

    override suspend fun sendText(text: String) {
        // Without a valid room the text is dropped, not queued.
        if (currentRoom.invalid()) return

        songRepository.sendMsg(currentRoom, text, MessageType.TEXT)
    }

    /**
     * Each page of members is paired with the current song's singer ids, so audience items are
     * remapped when either changes.
     */
    override fun observeAudience(scope: fj.n0_2): Flow<v0.r0_2<AudienceItem>> {
        return kotlinx.coroutines.flow.i_2.L(
            v0.f_2.a(
                kotlinx.coroutines.flow.i_2.I(
                    v0.f_2.a(pagerFlow { getMemberRepository().getMembers(getRoomId()) }, scope),
                    kotlinx.coroutines.flow.i_2.Z(observeCurrentSong()) { song -> song.singerIds },
                ) { pagingData: v0.r0_2<RoomMember>, ids: List<Long> ->
                    v0.u0_2.d(pagingData) { member -> AudienceItem(member, ids) }
                },
                scope,
            ),
            fj.d1_2.b(),
        )
    }

    override suspend fun sendAtText(text: String, userIds: List<Int>) {
        if (currentRoom.invalid()) return

        songRepository.sendAtMsg(currentRoom, text, userIds)
    }

    override fun updateLiveInfo(info: LiveInfo) {
        settingsHolder.update(info.settings)
        // Live is rebuilt from roomId and liveType alone, so other fields of the previous value
        // are discarded.
        liveFlow.update { Live.create(info.roomId, type = info.liveType) }
        chatFlow.update { info }
    }

    fun songCountOf(uid: Long): Int {
        return roomSongs.count { it.uid == uid }
    }

    override fun setMute(mute: Boolean, userId: Long) {
        // The local user is muted in the SDK and the change is also reported with the session id;
        // other users are only toggled in the SDK, with the negated value.
        if (userId == getLocalUserId()) {
            okeLive().setIsMute(mute)
            songRepository.notifyMuteChanged(getSessionId(), mute)
        } else {
            okeLive().lmAllMicMute(!mute, userId)
        }
    }

    override fun sendRoomMsg(msg: RoomMsg, flag: Flag, vararg tgtIds: Long) {
        try {
            val flags = MsgFlags
            // Precedence makes this `== local || (has local && showLocal())`: a flag that is
            // exactly local always echoes locally, while a combined flag echoes only if the
            // message allows it.
            if (flag == flags.local || flag.checkFlags(flags.local) && msg.showLocal()) {
                onReceivedRoomMsg(msg)
            }
            // The remote check is separate from the local one, so a flag carrying both bits
            // delivers locally and sends.
            if (flag.checkFlags(flags.remote)) {
                val json = msg.toJson()
                if (json != null) {
                    val bytes = json.toByteArray(Charsets.UTF_8)
                    // An empty target list is passed to the SDK as null, never as an empty array.
                    okeLive().sendMsg(bytes, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            LiveLog.logger.error(e, "sendRoomMsg")
        }
    }

    override fun onStateChanged(value: Boolean) {
        okeLive().setPhoneMonitorOn(value)
    }

    private suspend fun LiveUserCache.fetchUser(userId: Long): Track {
        // Fetched users are also pushed to the session when one exists.
        return getUser(userId) { roomSession?.updateUser(it) }
    }

    private val liveSetting: LiveSetting
        get() = liveSettingLazy.value

    private fun getLocalUserId(): Long = AccountManager.getUid()

    private fun getSessionId(): String = AccountManager.getSid()

    private val settingsHolder: LiveSettingsHolder
        get() = settingsHolderLazy.value

    private val tmpRoom: RoomUser
        get() = tmpRoomLazy.value

    private val liveInfo: LiveInfo?
        get() = chatFlow.value

    private val controller: LiveController
        get() = controllerLazy.value

    private suspend fun LiveUserCache.findRoomUser(userId: Long?): RoomUser? {
        // A null id returns null without any lookup.
        return if (userId != null) getRoomUser(userId) else null
    }

    private val roomSongs: KeyedList<Long, RoomSong>
        get() = roomSongsLazy.value

    private val eventFlow: kotlinx.coroutines.flow.x_2<RoomEvent>
        get() = eventFlowLazy.value

    private val noticeFlow: kotlinx.coroutines.flow.x_2<RoomNotice>
        get() = noticeFlowLazy.value

    private val statusFlow: MutableStateFlow<RoomStatus>
        get() = statusFlowLazy.value

    private val currentSongFlow: MutableStateFlow<RoomCurrentSong>
        get() = currentSongFlowLazy.value

    companion object : LiveSdkFactory {
        private var playMode = 0
    }
}
