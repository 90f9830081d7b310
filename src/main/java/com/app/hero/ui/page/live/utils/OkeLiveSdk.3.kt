package com.app.hero.ui.page.live.utils

import account.LiveSessionKeys
import com.app.hero.library.Flag
import com.app.hero.model.EffectType
import com.app.hero.model.GSON
import com.app.hero.model.LiveLogInfo
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.Track
import com.app.hero.model.canNotify
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveMappers
import com.app.hero.ui.page.live.utils.RoomDecorateBg
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.mir.okelive.QueueSong
import effect.Message
import karaoke.ChallengeManager
import com.app.hero.ui.page.live.utils.ChallengeNotifier
import karaoke.LiveSongHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import common.Logger
import com.app.hero.ui.page.live.utils.LiveRoomModels
import player.PlayerController
import util.LogUtils

class OkeLiveSdk(
    private val delegate: LiveContext
) : LiveListenerAdapter(),
    LiveRoomApi, LiveContext by delegate, VolumeControl, ChallengeNotifier,
    KAudio.HeadSetStateListener, OkePlayerEventListener {

    private var giftHandler: GiftHandler? = null

    private var playerController: PlayerController? = null

    private var status = 0

    private var youTubeManager: YouTubeManager? = null

    private var messageListener: LiveMessageListener? = null

    private val challengeManager: ChallengeManager

    /**
     * The user's current room, or null if not in a room
     */
    private var currentRoom: RoomUser? = null

    private val liveLogInfoLazy: Lazy<LiveLogInfo>

    private val songCache: LinkedHashMap<Long, Track>

    private val selfUserIdLazy: Lazy<String>

    private val roomMsgSetLazy: Lazy<RoomMsgSet>

    private val roomSongsLazy: Lazy<SynchronizedKeyedList<Long, RoomSong>>

    private val liveInfoFlow: MutableStateFlow<LiveInfo>

    private val messageFlow: MutableStateFlow<String>

    private val errorFlow: MutableSharedFlow<Throwable>

    private val songRepository: SongRepository

    private val roomActions: LiveRoomActions

    private val failures: SharedFlow<Throwable>

    private val liveSdk: OkeLive

    private fun onDecorateMessage(message: LiveMessage) {
        val payload = message.payload as? LiveMsgPayload.DecorateBg
        if (payload != null) {
            launch {
                // If roomDecorate is null it stays null, so the new background is not applied.
                liveInfoFlow.update { state ->
                    val decorate = state.roomDecorate
                    state.copy(
                        roomDecorate = decorate?.copy(RoomDecorateBg(payload.url, payload.type))
                    )
                }
                // Runs after the state update, so the room saved from liveInfo() carries the new
                // background.
                roomRepository().updateRoom(LiveMappers.toRoomInfo(liveInfo()))
            }
        }
    }

    /**
     * Only messages with EffectType.None reach the type dispatch below. Burst and LuckBubble have
     * their own handlers, and any other effect type is dropped.
     */
    private fun processLiveMsg(message: LiveMessage, flag: Flag) {
        // Messages sent by the current user are dropped when the caller asks for it.
        if (flag.checkFlags(LiveMsgFlag.IGNORE_SELF) && message.isSelf) {
            Logger.warn("is self ${message.type}, ignore!")
            return
        }
        Logger.info("processLiveMsg ${message.type}, ${message.effectType}, ${message.text}")
        when (message.effectType) {
            EffectType.Burst -> onBurstMessage(message)
            EffectType.LuckBubble -> onLuckBubbleMessage(message)
            EffectType.None -> when (message.type) {
                MessageType.GIFT,
                MessageType.CHAT,
                MessageType.SONG,
                MessageType.PRIVATE_CHAT,
                MessageType.ENTER,
                MessageType.FOLLOW -> {
                    // Only realtime gifts reach giftHandler, but recordGift below runs for every
                    // GIFT message.
                    if (MessageType.GIFT == message.type && message.isRealtime) {
                        giftHandler?.onGift(message)
                    }
                    if (MessageType.PRIVATE_CHAT == message.type) {
                        // Parsed as isSelf || (isRealtime && !blocked). The user's own private
                        // chats always pass. Others pass only when realtime and the sender is not
                        // blocked.
                        if (message.isSelf || message.isRealtime && !isUserBlocked(message.userId)) {
                            onPrivateChatMessage(message)
                            notifyMessage(message)
                        }
                    } else {
                        notifyMessage(message)
                    }
                    when (message.type) {
                        MessageType.GIFT -> launch {
                            recordGift(message)
                        }
                        MessageType.CHAT -> {
                            // Chats with status 1 are notified but not passed on to
                            // onBroadcastMessage.
                            if (message.status != 1) {
                                onBroadcastMessage(message)
                            }
                        }
                        MessageType.SONG -> {
                            val payload = message.payload as? LiveMsgPayload.Song
                            if (payload != null) {
                                onSongPayload(payload)
                            }
                        }
                        else -> {}
                    }
                }
                MessageType.SYSTEM -> messageListener?.onMessage(message)
                MessageType.BROADCAST,
                MessageType.ANNOUNCE -> onBroadcastMessage(message)
                MessageType.ROOM_INFO -> onRoomInfoMessage(message)
                MessageType.DECORATE -> onDecorateMessage(message)
                MessageType.LEVEL_UP -> onLevelUpMessage(message)
                MessageType.LM -> onLmMessage(message)
                else -> Logger.warn("unknown message type:${message.type}")
            }
            else -> {}
        }
    }

    private fun notifyMessage(message: LiveMessage) {
        // A notice is shown only when the message mentions the current user and canNotify allows
        // it.
        if (message.mentions(selfUserId()) && canNotify(this)) {
            launchSafely {
                showMessageNotice(message)
            }
        }
    }

    /**
     * Refreshes the song car (kind 0) and dance car (kind 1) timers. Each refresh is allowed when
     * no earlier time is stored, or when the elapsed time exceeds the interval. For example, with
     * time 1000, last 900 and interval 60, 100 > 60 allows an update.
     */
    private suspend fun updateSingingState(carAnim: Message) {
        val songInFocus = liveInfo().songSetting

        val maySongUpdate = roomMsgSet().songCarEnabled
                && songInFocus != null
                && songInFocus.enabled
                && (getCarTimeInfo(this, 0)?.let {
            songInFocus.time - it.time > songInFocus.interval
        } ?: true)

        val mayDanceUpdate = carAnim.isDanceEffect
                && (getCarTimeInfo(this, 1)?.let {
            liveInfo().danceTime - it.time > liveInfo().danceInterval
        } ?: true)

        // The song id as a decimal string, or null when there is no song setting.
        val promptFlag = songInFocus?.id?.let { Integer.toString(it) }

        if (maySongUpdate || mayDanceUpdate) {
            if (maySongUpdate) {
                // maySongUpdate is true only when songInFocus is non-null, so this cannot throw.
                val ssb = songInFocus!!
                sendCarTimeEvent(this, 0, ssb.time, ssb.interval)
            }
            if (mayDanceUpdate) {
                sendCarTimeEvent(this, 1,
                    liveInfo().danceTime, liveInfo().danceInterval)
            }
            songRepository.updateCarTime(currentRoom, maySongUpdate,
                mayDanceUpdate, promptFlag)
        }

        // The room notice is updated whenever a song setting exists, even if neither car timer
        // changed.
        if (songInFocus != null && roomMsgSet().roomNoticeEnabled) {
            songRepository.updateRoomNotice(liveInfo(), currentRoom, maySongUpdate,
                promptFlag)
        }
    }

    /**
     * Returns the cached room song for this queue item, or parses it from the item's JSON song data.
     */
    private fun QueueSong.asRoomSong(): RoomSong? {
        // Reads iid, userId and songData once into locals so every use below sees the same value.
        val iid = iid
        val userId = userId
        var song = roomSongs().get(iid)
        if (song == null) {
            val songData = songData
            if (songData != null) {
                val json = String(songData, Charsets.UTF_8)
                Logger.info("asRoomSong: $json")
                // Bad JSON is logged and yields null rather than throwing.
                val song1 = runCatching {
                    val parsed: RoomSong = GSON.fromJson(json, RoomSong::class.java)
                    parsed
                }.onFailure {
                    Logger.error(it, "fromJsonSafely")
                }.getOrNull()
                if (song1 != null) {
                    // The parsed song takes iid and userId from the queue item. It is not stored
                    // in roomSongs, so later calls parse it again.
                    return song1.copy(iid, userId)
                }
            }
            song = null
        }
        return song
    }

    @Throws(InterruptedException::class)
    private fun reportSingingStatus(song: LiveSong) {
        // Blocks the calling thread until every listener has handled SongChanged, before the log
        // info is filled in.
        runBlocking {
            for (listener in songListeners) {
                listener.onEvent(SingingEvents.Event.SongChanged(song))
            }
        }
        if (LiveSongHelper.isMySong(song)) {
            liveLogInfo().setVehicle(LiveRoomModels.toVehicle(LiveSessionKeys.current().vehicle))
            liveLogInfo().setAvatar(LiveRoomModels.toAvatarContent(session().avatar))
            liveLogInfo().setLevel(session().roomDetail?.stats?.level ?: 0)
            liveLogInfo().setRank(session().roomDetail?.stats?.rank ?: 0)
            // The pending trace is taken and cleared, so it is attached to at most one log record.
            val reference = session().pendingTrace()
            val trace = reference.get()
            reference.set(null)
            liveLogInfo().setTraceRecord(trace)
            liveLogInfo().setSource(session().source)
            // Guide state is 1 when the song has a guide vocal, otherwise 0.
            if (song.hasGuideVocal) {
                liveLogInfo().guideInfo()?.setGuideState(1)
            } else {
                liveLogInfo().guideInfo()?.setGuideState(0)
            }
            LogUtils.log(
                "导唱",
                "是否有导唱:${song.hasGuideVocal}",
                " 导唱的使用:${liveLogInfo().guideInfo()?.usage()}",
                " 导唱协议状态:${liveLogInfo().guideInfo()?.agreementState()}"
            )
        }
    }

    // The last argument of enter is 1 for a host, 0 otherwise.
    private fun OkeLive.enterRoom(roomId: Int, userId: Long, userData: ByteArray): Int {
        return enter(roomId, userId, userData, if (liveConfig().isHost) 1L else 0L)
    }

    private suspend fun createYouTubeManager(song: RoomSong): YouTubeManager {
        // YouTubeManager.create runs on the main dispatcher, whatever the caller's context.
        return withContext(Dispatchers.Main) {
            YouTubeManager.create(
                getContext(),
                song,
                liveSdk,
                liveInfo().playerOptions
            )
        }
    }

}
