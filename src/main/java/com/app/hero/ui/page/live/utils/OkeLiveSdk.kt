/*
 * Runs one live singing room on top of the OkeLive engine and turns the engine's callbacks into
 * state the screens observe. Queue, user, mic-link and player callbacks edit the song queue, the
 * current song and the member caches, then publish copies through StateFlows and SharedFlows; raw
 * messages enter at onRecvMsg, are parsed into LiveMessage and are routed by processLiveMsg to
 * chat, gift, notice and listener handlers. Coroutines run in a Main supervisor scope with a
 * shared exception handler, and runGuarded and enqueue hand blocks to one channel that the loop
 * started by launchStartup runs one at a time, in the order they were queued. Engine settings such
 * as recordVolume are delegated properties whose get and set pick the OkeLive call by property
 * name. The companion keeps one reference-counted instance: initialize creates it and starts the
 * loop, acquire only returns it, and closeRoom cancels the scope, after which nothing launched
 * here runs.
 */
package com.app.hero.ui.page.live.utils

import analytics.Analytics
import analytics.RoomReport
import android.content.Context
import account.ServerClock
import android.media.AudioManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import audio.AudioPresets
import audio.AudioSettings
import avatar.AvatarManager
import com.app.hero.library.Flag
import com.app.hero.model.EffectType
import com.app.hero.model.GSON
import com.app.hero.model.GiftTarget
import com.app.hero.model.HostType
import com.app.hero.model.ListState
import com.app.hero.model.Live
import com.app.hero.model.LiveException
import com.app.hero.model.LiveLogInfo
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.Member
import com.app.hero.model.MessageType
import com.app.hero.model.ResourceMarker
import com.app.hero.model.RoomMember
import com.app.hero.model.SongKind
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.model.Track
import com.app.hero.model.UserProfile
import com.app.hero.model.UserRoleType
import com.app.hero.model.canNotify
import com.app.hero.model.entities.ChatContentType
import com.app.hero.model.hasSongFrom
import com.app.hero.model.isBackupsSong
import com.app.hero.model.toJsonSafely
import com.app.hero.model.toJsonTree
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelItem
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.ChallengeInfo
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.getSingSection
import com.app.hero.ui.page.live.isHonorName
import com.app.hero.ui.page.live.ownerId
import com.app.hero.ui.page.live.isActive
import com.app.hero.ui.page.live.canSpecifyDirectly
import com.app.hero.ui.page.live.shouldLogSongAdd
import com.app.hero.ui.page.live.roomMode
import report.EventReporter
import com.app.hero.ui.page.live.LiveSongMapper
import com.app.hero.ui.page.live.audience.AudienceItem
import com.app.hero.ui.page.live.utils.ChallengeNotifier
import com.app.hero.ui.page.live.utils.LiveRoomModels
import com.app.hero.ui.page.live.utils.LiveRoomSession
import com.app.hero.ui.page.live.utils.VolumeControl
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.app.hero.ui.page.live.RoomDecorate
import effects.EffectPlayer
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import s6.RoomState
import logs.info
import com.app.hero.model.LiveSetting
import w1.UserCacheEntry
import androidx.paging.PagingData
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.mir.mp3code.ChannelStrategy
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import common.Logger
import config.AiQaSettings
import config.ApiUrls
import config.isUserEventSyncEnabled
import dao.LiveDao
import datasource.CountMap
import device.AudioDeviceConfig
import effect.CarAnim
import effect.EntranceInfo
import effect.Message
import effect.SoundEffect
import entity.PrivateChat
import entity.PrivateChatContact
import entity.RoomRecord
import entity.StatsValue
import gift.GiftInfo
import gift.GiftResult
import java.util.LinkedHashMap
import java.util.Vector
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.Lazy
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOn

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import androidx.paging.cachedIn
import androidx.paging.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.reflect.KProperty
import liveaudio.needsAudioFeed
import livecore.isMine
import logging.LiveLog
import logs.LogCategory
import logs.error
import media.AudioFocusManager
import music.MusicItem
import pager.createPagerFlow
import paging.pagerFlow
import player.LiveChannel
import player.Player
import player.SongCache
import remote.LiveConfig
import report.PlaybackReporter
import report.ReportEvent
import report.SingAction
import report.SingReporter
import request.UserRequest
import room.Moderators
import session.SessionListener
import session.shouldReport
import singstats.SingEnd
import singstats.SingReport
import stats.SingStatsReporter
import timeutil.DayRange
import tracking.RoomAction
import util.IdUtils
import com.app.hero.ui.page.live.EnterRoomResult
import video.VideoPlayer

/**
 * Built only through initialize in the companion. context and the other LiveContext members are
 * forwarded to delegate, and the RoomEventListener members come from a listener built from the
 * delegate's resources.
 */
class OkeLiveSdk private constructor(private val delegate: LiveContext) : LiveListenerAdapter(), LiveRoomInfoProvider,
    LiveContext by delegate, VolumeControl, ChallengeNotifier, RoomSongStats, KAudio.HeadSetStateListener,
    OkePlayerEventListener, SessionListener, FullWebViewHost, RoomEventListener by RoomEventListener.createListener(delegate.context.resources) {

    /**
     * The background-music player. It is set when the controller is first built and by
     * setAudioSink, and both of those also assign playerAudio. It is prepared one second after the
     * engine reports Play, and shutdown releases and clears it.
     */
    private var audioController: LiveBgMusicPlayer? = null

    // Sub-modules
    private var youTubeManager: YouTubeManager? = null

    /**
     * The level table set by setLevelCfg. While it is null, getLevelInfo returns
     * LevelItem.default() and getLevelInfoByIcon returns LevelItem.empty().
     */
    private var level: LevelCfg? = null

    /**
     * SupervisorJob keeps one failing child from cancelling the others, and Main is the default
     * thread for everything launched here. closeRoom cancels this scope, which also ends the task
     * loop, so later launches and guarded blocks never run.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Blocks queued here are run one after another by launchStartup()
    private val eventChannel: Channel<suspend CoroutineScope.() -> Unit> = Channel(Channel.BUFFERED)

    /**
     * The engine is created on the first okeLive() call, with this object as its listener.
     * closeRoom and RoomService.exitRoom check isInitialized before exiting, so they do not build
     * an engine only to exit it.
     */
    private val lazyLive: Lazy<OkeLive> = lazy { OkeLive.createOkeLive(this, context) }

    /**
     * The song queue, keyed by queue item id (iid); songQueue() and the songQueue property both
     * return it. Engine callbacks edit it in place, while onQueueChanged and syncRoomState publish
     * copies, so screens never hold the live collection.
     */
    private val roomSongs by lazy(SongCacheFactory)

    /**
     * The song being sung, or null. Its timestamp is compared with queue iids in finishSong,
     * stopSingingSong and topSong, and it is passed as the song id to the mic-link engine calls.
     */
    private val currentSongFlow = MutableStateFlow<RoomCurrentSong?>(null)

    override val audioSettings by lazy { AudioSettings() }

    /**
     * Starts as Live.create(0) and is rebuilt from the room id on each updateLiveInfo.
     */
    private val _live = MutableStateFlow(Live.create(0))

    /**
     * The first read builds the presenter through controllerLazy, which also fills audioController
     * and playerAudio. The first task queued by launchStartup reads it, so the presenter exists
     * once the task loop starts working.
     */
    private val controller: LiveController
        get() = controllerLazy.value

    /**
     * A MutableSharedFlow with no replay and no buffer. emit suspends until every current
     * collector has taken the error, and an error emitted while nobody collects is lost. onFailed
     * emits here as a LiveException.
     */
    internal val errorEvents = MutableSharedFlow<Throwable>()

    /**
     * Holds the last published copy of the queue. Only onQueueChanged replaces it, so songs and
     * queueSize change only when that method runs.
     */
    private val songsState = MutableStateFlow<List<LiveSong>>(emptyList())

    override val errorFlow: SharedFlow<Throwable> = errorEvents.asSharedFlow()

    override val currentSong: StateFlow<LiveCurrentSong?> = currentSongFlow.asStateFlow()

    override val liveFlow: StateFlow<Live> = _live.asStateFlow()

    override val songs: Flow<List<LiveSong>> = songsState.asStateFlow()

    /**
     * Derived from songs, so the count follows each onQueueChanged; three queued songs give 3.
     */
    override val queueSize: Flow<Int> = songs.map { it.size }

    /**
     * The same RoomMessageSender as songRepository and messageSender; the three names are used
     * interchangeably for the notices sent to the room.
     */
    private val roomNotices get() = songRepository

    /**
     * This property and the engine-backed ones below read and write through OkeLive.getValue and
     * OkeLive.setValue, which pick the engine call by property name. A property renamed without
     * updating both when blocks makes every access to it throw IllegalArgumentException.
     */
    override var recordVolume: Float by okeLive()

    override var reverbGain: Float by okeLive()

    var key: Int by okeLive()

    var eq: Float by okeLive()

    var amationVolume: Float by okeLive()

    override var phoneMonitorOn: Boolean by okeLive()

    /**
     * Read-only here, so only getValue serves it. Writes go through setHd, setAutoPlay or
     * onAcceptLm, which call setHighDefinition directly.
     */
    val highDefinition: Boolean by okeLive()

    var volumeScale: Float by okeLive()

    override var useLeadSong: Boolean by okeLive()

    var leadSongVolume: Float by okeLive()

    override var leadSongPublic: Boolean by okeLive()

    /**
     * Log info shared by join, which stamps inTime, and by getTimeDifferenceValue, which reads
     * singTime.
     */
    private val liveLogInfoLazy: Lazy<LiveLogInfo> = lazy { LiveLogInfo() }

    /**
     * Called once, by initialize, when the instance is created. The consumer loop is launched
     * first so that blocks sent by enqueue and runGuarded have something to run them. Each block
     * runs to its end before the next one is taken, and that is what orders guarded work.
     */
    private fun launchStartup() {
        launchInScope {
            for (event in eventChannel) {
                event(this)
            }
        }
        launch { headSetStateFlow().collect(::onStateChanged) }
        // The first queued task. It stops everything the controller plays, which also builds the
        // controller on first access, and hooks the sound manager's load listener to scope.
        enqueue {
            controller.stopAll()
            soundManager.setupLoadListener(scope)
        }
        observeMessageTypes()
    }

    private fun observeMessageTypes() {
        // Message types observed for the room
        val types = arrayOf(0, 1, 2, 3, 100, 101)

        // Each type gets its own coroutine. Under the supervisor, a failure in one observer goes
        // to dispatchContext and does not cancel the others.
        for (type in types) {
            launchInScope { observeMsgSet(type) }
        }
    }

    /**
     * Handle AI_QA message
     */
    private fun handleAiQaMessage(message: LiveMessage) {
        // When ApiUrls.isEnabled() is false the message is only logged. Otherwise it is stored on
        // the IO dispatcher as a GiftEvent, with sender id 0 when the message has none.
        if (ApiUrls.isEnabled()) {
            launchInScope(context = Dispatchers.IO) {
                liveDao.addItem(GiftEvent(message.sendUserId?.toLong() ?: 0L, message.content))
            }
        } else {
            LiveLog.i("AI_QA message received but KtvRoomAnswerWebViewMode is disabled")
        }
    }


    /**
     * The third source for duration and position, after youTubeManager and before the engine.
     * shutdown stops it and sets it to null.
     */
    private var fallbackPlayer: Player? = null

    /**
     * The room info screens read through liveInfo. updateLiveInfo replaces it, while
     * onDecorateMessage and changeBackground edit only its decoration.
     */
    private val liveInfoFlow = MutableStateFlow(LiveInfo())

    override val liveInfo: StateFlow<LiveInfo> = liveInfoFlow.asStateFlow()

    /**
     * Set by setConnected: true after onEnterSuccess and false after onDisConnected.
     * handleChatMessage holds back action-3 items only while it is true.
     */
    private var joined = false

    /**
     * A Vector, whose methods each synchronize on the vector itself. handleChatMessage fills it,
     * onNextShowFullWebView takes one item per call, and closeRoom empties it.
     */
    internal val pendingMessages = Vector<LiveItem>()

    /**
     * Handles Burst effect messages. The payload must parse to a LiveItem, and any other payload
     * ends the call here. A message with text also goes into the chat list. Items of type 2 with
     * action 3 are held in pendingMessages while joined, and every other item is emitted on
     * eventSource. Type 1 items with a resource URL also have that resource queued for playing.
     */
    private fun handleChatMessage(message: LiveMessage) {
        val liveItem = message.parseOtherMsgContent()
        if (liveItem !is LiveItem) return

        if (!message.content.isNullOrEmpty()) {
            dispatchMessage(message)
        }

        when (liveItem.type) {
            2 -> {
                // Items with action 3 are held back while joined instead of being emitted
                if (liveItem.action == 3 && isJoined()) {
                    pendingMessages.add(liveItem)
                    // Starts a flush with the default 7500 ms delay. onNextShowFullWebView also
                    // releases held items, one per call.
                    scheduleFlush()
                } else {
                    launch {
                        eventSource.emit(liveItem)
                    }
                }
            }

            else -> {
                if (liveItem.type == 1 && liveItem.resourceUrl.isNotEmpty()) {
                    applyResource(liveItem)
                }
                launchInScope {
                    eventSource.emit(liveItem)
                }
            }
        }
    }

    /**
     * Level-up notices are emitted only when both the intro text and the icon URL are present;
     * with either one empty, the notice is dropped.
     */
    private fun forwardNoticeEvent(event: LiveRoomModels.LiveRoomLevelUp) {
        if (event.lvIntro.isNotEmpty() && event.lvIconUrl.isNotEmpty()) {
            launch { eventSource.emit(event) }
        }
    }

    /**
     * Messages without otherMsgElement are dropped. Listeners are asked in order, and the first
     * one that returns true from onEvent keeps the rest from seeing the JSON.
     */
    private fun dispatchJsonToListeners(message: LiveMessage) {
        val json = message.otherMsgElement ?: return
        launch {
            listeners.forEach { listener ->
                if (listener.onEvent(LiveEventSource.LiveCallback.JsonCallback(json))) {
                    return@launch
                }
            }
        }
    }

    /**
     * Non-empty text is emitted on eventSource as a LiveReward; empty or null text emits nothing.
     */
    private fun emitTextMessage(c: LiveMessage) {
        c.content
            .takeUnless { it.isNullOrEmpty() }
            ?.let { content ->
                launchInScope {
                    eventSource.emit(LiveReward(content))
                }
            }
    }

    /**
     * Emits the message's RoomUserStats payload. Rooms that are not special rooms, and payloads of
     * any other type, are ignored.
     */
    private fun handleRoomEvent(message: LiveMessage) {
        if (!liveInfo.value.isSpecialRoom) return

        val roomEvent = message.parseOtherMsgContent()
        if (roomEvent !is RoomUserStats) return

        launchInScope {
            eventSource.emit(roomEvent)
        }
    }

    /**
     * Keeps only messages that involve the user. Listeners see the message first, and one that
     * returns true consumes it before anything is saved. Otherwise a message with both a sender id
     * and a receiver id is stored in the database as a private chat row.
     */
    private fun handlePrivateChatMessage(f: LiveMessage) {
        if (!f.isUserInvolved()) return

        launch {
            for (listener in listeners) {
                if (listener.onEvent(LiveEventSource.LiveCallback.MessageCallback(f))) {
                    return@launch
                }
            }
            val senderId = f.sendUserId ?: return@launch
            val receiverId = f.rcvUserId ?: return@launch
            val targetUserId = f.getTargetUserId()
            // The first private chat with a user stores the user and a contact entry
            if (!liveDao.hasPrivateChatContact(roomId, targetUserId)) {
                // When the target user can be neither found nor fetched, the coroutine ends here,
                // and the chat line itself is not stored either.
                val roomUser = findRoomUser(userCache, targetUserId.toLongOrNull())
                    ?: return@launch
                liveDao.insertRoomUser(roomUser)
                // The contact's third value is the negated current time, so a contact added later
                // gets a smaller number: a contact added at 2000 ms stores -2000, which is below
                // the -1000 stored for one added at 1000 ms.
                liveDao.insertPrivateChatContact(
                    PrivateChatContact(roomId, targetUserId, -System.currentTimeMillis())
                )
            }
            val content = f.content
            // Keeps the text after the localized system tip. When the tip is absent,
            // substringAfter returns the whole content unchanged; a null content becomes an empty
            // string.
            val resolvedContent = if (content != null) {
                val privateChatSystemText =
                    context.getString(R.string.live_room_private_chat_tip2_key)

                content.substringAfter(privateChatSystemText)
            } else {
                ""
            }
            // sendAt is the local time the message was handled, not a time carried by the message.
            val sendTime = System.currentTimeMillis()
            val chatType = when (f.type) {
                MessageType.PRIVATE_CHAT -> ChatContentType.TEXT
                else -> ChatContentType.TEXT
            }
            val privateChat = PrivateChat(
                roomId = roomId,
                chatType = chatType,
                content = resolvedContent,
                sendAt = sendTime,
                sendId = senderId,
                receiverId = receiverId
            )
            liveDao.insertPrivateChat(privateChat)
        }
    }


    /**
     * processLiveMsg passes realtime gift messages to this handler, which is constructed with
     * playGift as its callback.
     */
    private var giftHandler: GiftHandler? = GiftHandler(::playGift)

    /**
     * processLiveMsg passes system messages to this listener, which is constructed with
     * dispatchMessage and so puts them into the chat list.
     */
    private var messageListener: LiveMessageListener? = LiveMessageListener(::dispatchMessage)

    /**
     * The user's current room, or null if not in a room
     */
    private var currentRoom: RoomUser? = null

    /**
     * Built from resources on first use. It sends the room's notices, such as add, delete, move,
     * over, chat, gift and car messages. The same object is also reached as roomNotices and
     * messageSender.
     */
    private val songRepository by lazy { RoomMessageSender(context.resources) }

    /**
     * Applies a room-background payload and ignores any other payload. When the room has no
     * decoration yet, decorate?.copy leaves roomDecorate null, so no background is applied, though
     * the room is still saved.
     */
    private fun onDecorateMessage(message: LiveMessage) {
        val payload = message.payload as? LiveRoomModels.RoomDecorateBg
        if (payload != null) {
            launch {
                liveInfoFlow.update { state ->
                    val decorate = state.roomDecorate
                    state.copy(
                        roomDecorate = decorate?.copy(payload)
                    )
                }
                // Runs after the state update, so the room saved from liveInfo.value carries the new
                // background.
                liveDao.updateRoom(liveInfo.value)
            }
        }
    }

    /**
     * Routes one message. Burst effects go to handleChatMessage and lucky bubbles go to
     * playLuckyBubble; only messages with no effect are sorted by type, and any other effect type
     * is dropped without a log. The flag comes from the caller: onRecvMsg passes
     * MessageDispatcher.nextFlag(), and onReceivedRoomMsg passes Flag(0).
     */
    private fun processLiveMsg(message: LiveMessage, flag: Flag) {
        // Messages sent by the current user are dropped when the caller asks for it.
        if (flag.checkFlags(LiveMsgFlag.IGNORE_SELF) && message.isSelf) {
            Logger.warn("is self ${message.type}, ignore!")
            return
        }
        Logger.info("processLiveMsg ${message.type}, ${message.effectType}, ${message.text}")
        when (message.effectType) {
            EffectType.Burst -> handleChatMessage(message)
            EffectType.LuckBubble -> playLuckyBubble(message)
            EffectType.None -> when (message.type) {
                MessageType.GIFT,
                MessageType.CHAT,
                MessageType.PRIVATE_CHAT -> {
                    // Only realtime gifts play their effect. Gifts that are not realtime still go
                    // through notifyMessage and emitTextMessage below.
                    if (MessageType.GIFT == message.type && message.isRealtime) {
                        giftHandler?.onGift(message)
                    }
                    if (MessageType.PRIVATE_CHAT == message.type) {
                        // This reads as isSelf || (isRealtime && sender not blocked). The user's
                        // own private messages pass in every case; others pass only when they are
                        // realtime and their sender is not blocked. Messages that fail the check
                        // are not saved, notified or listed.
                        if (message.isSelf || message.isRealtime && !isUserBlocked(message.userId)) {
                            handlePrivateChatMessage(message)
                            notifyMessage(message)
                            // The line shows in the chat list as a private row, to its sender and target.
                            dispatchMessage(message)
                        }
                    } else {
                        notifyMessage(message)
                    }
                    // A second switch on the same type. Gift text is emitted as a reward, and chat
                    // lines go to the chat list unless their status is 1. Private chats were
                    // already handled above.
                    when (message.type) {
                        MessageType.GIFT -> launch {
                            emitTextMessage(message)
                        }
                        MessageType.CHAT -> {
                            if (message.status != 1) {
                                dispatchMessage(message)
                            }
                        }
                        else -> {}
                    }
                }
                MessageType.SYSTEM -> messageListener?.onMessage(message)
                MessageType.DECORATE -> onDecorateMessage(message)
                MessageType.LEVEL_UP -> (message.payload as? LiveRoomModels.LiveRoomLevelUp)?.let(::forwardNoticeEvent)
                MessageType.LM -> dispatchJsonToListeners(message)
                MessageType.PRIORITY -> dispatchMessage(message)
                // Mute messages go to the current mic-link session, if there is one.
                MessageType.MUTE -> audioPlayer?.handleMessage(message)
                // Car messages enter the chat list. When the room's animation switch is on, they
                // also start a car animation.
                MessageType.CAR, MessageType.CAR_TITLE, MessageType.CAR_TITLE_IOS -> {
                    dispatchMessage(message)
                    dispatchCarAnimation(message)
                }
                MessageType.AI_QA -> handleAiQaMessage(message)
                else -> Logger.warn("unknown message type:${message.type}")
            }
            else -> {}
        }
    }

    /**
     * Up to 16 events wait in the buffer for slow collectors; past that, emit suspends and
     * tryEmit, which showUser uses, returns false. With no collector at all, events are dropped.
     */
    private val eventsFlow = MutableSharedFlow<LiveEvent>(extraBufferCapacity = 16)

    override val events: SharedFlow<LiveEvent> = eventsFlow.asSharedFlow()

    /** Tells the user who named them in a message. */
    private suspend fun showMessageNotice(message: LiveMessage) {
        // A message without a numeric sender id yields user 0. A missing name or icon becomes an
        // empty string.
        val sender = RoomUser(message.sendUserId?.toLongOrNull() ?: 0L, message.sendUserName.orEmpty(), message.sendUserIcon.orEmpty())
        eventsFlow.emit(LiveEvent.TagUser(sender))
    }

    private fun notifyMessage(message: LiveMessage) {
        // Notifies only when the message mentions the current user's id as a string and canNotify
        // allows it for this room.
        if (message.mentions(ServerClock.getUserId().toString()) && canNotify(this)) {
            launch {
                showMessageNotice(message)
            }
        }
    }

    /**
     * Decides whether the song car prompt and the dance car prompt are due, records when each was
     * sent, and sends the title and car messages. A prompt is due when no earlier time is
     * recorded, or when more than its interval has passed. For example, a song time of 10000 with
     * the last at 4000 and an interval of 5000 is due, since 6000 > 5000; with the last at 6000
     * the gap is 4000, so it is not due.
     */
    private suspend fun updateSingingState(carAnim: Message) {
        val songInFocus = liveInfo.value.songSetting

        // The song prompt also needs the room's song car switch and an enabled song setting. The
        // dance prompt needs a message with the dance effect.
        val maySongUpdate = roomMsgSet.songCarEnabled
                && songInFocus != null
                && songInFocus.enabled
                && (getCarTimeInfo(this, 0)?.let {
            songInFocus.time - it.time > songInFocus.interval
        } ?: true)

        val mayDanceUpdate = carAnim.isDanceEffect
                && (getCarTimeInfo(this, 1)?.let {
            liveInfo.value.danceTime - it.time > liveInfo.value.danceInterval
        } ?: true)

        // The song id as a decimal string, so 42 becomes "42". It is null when there is no song
        // setting.
        val promptFlag = songInFocus?.id?.let { Integer.toString(it) }

        if (maySongUpdate || mayDanceUpdate) {
            if (maySongUpdate) {
                val ssb = songInFocus!!
                sendCarTimeEvent(this, 0, ssb.time, ssb.interval)
            }
            if (mayDanceUpdate) {
                sendCarTimeEvent(this, 1,
                    liveInfo.value.danceTime, liveInfo.value.danceInterval)
            }
            // Without a current room the function returns here and sends neither the title message
            // nor the car message.
            songRepository.sendCarTitleMessage(currentRoom ?: return, maySongUpdate,
                mayDanceUpdate, promptFlag)
        }

        // The car message is sent whenever there is a song setting and room notices are on, even
        // when neither prompt was due. maySongUpdate tells it which of the two cases applies.
        if (songInFocus != null && roomMsgSet.roomNoticeEnabled) {
            songRepository.sendCarMessage(liveInfo.value, currentRoom ?: return, maySongUpdate,
                promptFlag)
        }
    }

    /**
     * Returns the cached room song for this queue item, or parses it from the item's JSON song data.
     */
    private fun QueueSong.asRoomSong(): RoomSong? {
        val iid = iid
        val userId = userId
        // The cached queue entry wins. Parsing runs only when the queue holds no song with this
        // iid.
        var song = songQueue().findByKey(iid)
        if (song == null) {
            val songData = songData
            if (songData != null) {
                // The song data is JSON in UTF-8. A parse failure is logged and gives null.
                val json = String(songData, Charsets.UTF_8)
                Logger.info("asRoomSong: $json")
                val song1 = runCatching {
                    val parsed: RoomSong = GSON.fromJson(json, RoomSong::class.java)
                    parsed
                }.onFailure {
                    Logger.error(it, "fromJsonSafely")
                }.getOrNull()
                if (song1 != null) {
                    return song1.copy(iid, userId)
                }
            }
            song = null
        }
        return song
    }

    /**
     * Calls every listener with the finished song and waits for all of them on the calling thread
     * through runBlocking. Unlike the JSON and private-chat dispatch, a listener that returns true
     * does not stop the others. onNextSong calls it.
     */
    @Throws(InterruptedException::class)
    private fun reportSingingStatus(song: LiveSong) {
        runBlocking {
            for (listener in listeners) {
                listener.onEvent(LiveEventSource.LiveCallback.SongCallback(song))
            }
        }
    }

    // The last argument of enter is 1 for a host, 0 otherwise.
    private fun OkeLive.enterRoom(roomId: Int, userId: Long, userData: ByteArray?): Int {
        // The flag follows config.isHost, which is true when getLiveUser ranks the local user as
        // owner or manager.
        return enter(roomId, userId, userData, if (config.isHost) 1L else 0L)
    }

    /**
     * Builds the manager on Main with the room's player options. peekResolveYouTube builds one
     * without options.
     */
    private suspend fun createYouTubeManager(song: RoomSong): YouTubeManager {
        return withContext(Dispatchers.Main) {
            YouTubeManager.create(
                context,
                song,
                okeLive(),
                liveInfo.value.playerOptions
            )
        }
    }


    private var gameController: LiveGameController? = RoomGameController()

    /**
     * observeCount switches to a new CountTransform flow each time this value changes and drops
     * the previous one. It starts as an empty string.
     */
    private val currentKey: MutableStateFlow<String> = MutableStateFlow("")

    private val messageSender get() = songRepository

    /**
     * Empty animations are skipped. The rest go to carAnims, which buffers up to 8 for slow
     * collectors.
     */
    private suspend fun sendCarAnim(carAnim: CarAnim) {
        if (carAnim.isEmpty) return
        carAnimFlow().emit(carAnim)
    }

    /** Puts the line into the room's chat list (the local database). */
    private fun dispatchMessage(msg: LiveMessage) {
        // Two separate coroutines, so a failure in one goes to dispatchContext without stopping
        // the other.
        launch { with(SendSongMessage(msg, this@OkeLiveSdk)) { invoke() } }
        launch { collectRoom(msg, this@OkeLiveSdk) }
    }

    /** Puts a message the room itself builds through the router, as a received one would go. */
    private fun onReceivedRoomMsg(msg: LiveMessage) = processLiveMsg(msg, Flag(0))

    private fun dispatchCarAnimation(msg: LiveMessage) {
        // With the room's animation switch off, car messages only reach the chat list.
        if (!liveInfo.value.aniSwitch.isOn()) return
        launch { SendSongInfoAction(msg, this@OkeLiveSdk).invoke() }
    }

    override fun inviteUser(userId: Long) {
        // Mic-link calls use the current song's timestamp as the song id. With no current song,
        // this does nothing.
        currentSongFlow.value?.let {
            okeLive().acceptLm(it.timestamp, userId)
        }
    }

    override suspend fun closeGame() {
        gameController?.close()
    }

    override suspend fun openGame() {
        gameController?.open()
    }

    override suspend fun pauseGame() {
        gameController?.pause()
    }

    /**
     * Sets the engine's high-definition flag from isOn. Then, only when the session has a song, it
     * zeroes score, line score and combo, reports a SINGSTART event and starts singing. The start
     * call depends on the song: a compere mic starts host singing, a chorus song that is not a
     * backup song starts main chorus singing, and anything else starts plain singing.
     */
    override fun setAutoPlay(isOn: Boolean) {
        okeLive().setHighDefinition(isOn)
        val song = audioPlayer?.stateFlow?.value?.song
        if (song != null) {
            mediator.scoreBoard.score = 0
            mediator.scoreBoard.lineScore = 0
            mediator.scoreBoard.combo = 0
            val reporter = SingReporter
            val event = reporter.newEvent()
            // songType 2 records the id as chorusSongId; any other type records it as songId.
            if (song.songType == 2) {
                event.chorusSongId = song.songId
            } else {
                event.songId = song.songId
            }
            event.action = SingAction.SINGSTART
            event.songType = song.songType
            event.songName = song.songName
            event.roomId = "${roomId}"
            reporter.commit()

            if (song.micType == HostType.Compere) {
                okeLive().startHostSing()
            } else if (song.isChorus && !song.isBackupsSong()) {
                okeLive().startMainQCSing()
            } else {
                okeLive().startSing()
            }
        }
    }

    override fun pagedMembers(targetId: Long, includeAll: Boolean) =
        MappedFlow(
            createPagerFlow { liveDao.memberPagingSource(targetId, includeAll) },
            this
        ).flowOn(Dispatchers.IO)

    /**
     * The third argument is true when removing someone else and false when the user leaves on
     * their own. In the second case messageSender is also told that the user is now muted.
     */
    override fun removeUser(userId: Long) {
        currentSongFlow.value?.let {
            val isSelf = ServerClock.getUserId() == userId
            okeLive().exitLm(it.timestamp, userId, !isSelf)
            if (isSelf) messageSender.onUserMuteChanged(ServerClock.getUserId().toString(), true)
        }
    }

    override fun topSong(songId: Long) {
        currentSongFlow.value?.let {
            // Only the song being sung can be topped: nextSong moves past it, and any other id is
            // ignored. skipSong relies on this by passing the current song's timestamp.
            if (songId == it.timestamp) {
                okeLive().nextSong()
            }
        }
    }

    override fun clearQueue() {
        currentSongFlow.value?.let {
            // Requests a mic link on the current song. Without a current song, nothing happens.
            okeLive().reqLm(it.timestamp)
        }
    }

    override suspend fun selectGame(id: Int) {
        gameController?.select(id)
    }

    override suspend fun sendGift(target: GiftTarget, giftInfo: GiftInfo, count: Int, result: GiftResult) {
        messageSender.sendGiftMessage(liveInfo.value, currentRoom ?: return, target, giftInfo, count, result)
    }

    override suspend fun updateSong(song: LiveSong) {
        // Passes the current sing section (0 when the room has none), the honor-name flag and 1.
        okeLive().prioritySong(
            song.timestamp,
            liveInfo.value.getSingSection() ?: 0L,
            liveInfo.value.isHonorName(),
            1
        )
    }

    /**
     * getSongPicker() returns this, and pickSongs ignores the loaded entries. The result is
     * therefore the user's name in the room, returned once liveDao.loadAll() completes.
     */
    override suspend fun getNickname(): String = getSongPicker().pickSongs(
        liveDao.loadAll()
    )

    /**
     * Releases the oldest held chat item, one per call. The other branches only log that nothing
     * is waiting.
     */
    override fun onNextShowFullWebView() {
        LiveLog.d("onNextShowFullWebView")
        if (pendingMessages.isNotEmpty()) {
            val message = pendingMessages.removeFirstOrNull()
            if (message != null) {
                LiveLog.d("onNextShowFullWebView msg: ${message.toJsonTree()}")
                launchInScope {
                    eventSource.emit(message)
                }
            } else {
                LiveLog.d("onNextShowFullWebView no msg to process")
            }
        } else {
            LiveLog.d("onNextShowFullWebView no msg in task array")
        }
    }

    override suspend fun resumeGame() {
        gameController?.resume()
    }

    override fun observeCount(): Flow<Int> =
        currentKey.flatMapLatest(CountTransform(this))

    /**
     * The engine's listener volume is written only when it differs from the new value. The sound
     * manager's volume2 is set every time, so volume2 reads back the value just applied.
     */
    private fun applyVolume(volume: Float) {
        if (okeLive().listenerVolume != volume) {
            okeLive().listenerVolume = volume
        }
        soundManager.volume2 = volume
    }

    /**
     * The duration cache, where 0 means not yet read. Once a positive value is stored, it is
     * returned on every later read of duration.
     */
    private var cachedDuration: Float = 0f

    private val userCache: LiveUserCache
        get() = userCacheLazy.value

    /**
     * Member ids are debounced by 750 ms, so a burst of changes produces a single list. Ids the
     * cache does not hold are left out.
     */
    override fun userPreview(limit: Int): Flow<List<LiveUser>> =
        liveDao.queueUserIds(limit).debounce(750L).map { ids ->
            ids.mapNotNull { userCache[it] }
        }

    override fun setBgmVolume(value: Float) {
        // Pinned songs that are not backup songs play through youTubeManager, so their volume goes
        // there; if that manager is null, the value is applied nowhere. Any other song, or no song
        // at all, sets the engine's accompaniment volume.
        val song = currentSongFlow.value
        if (song != null && song.isPinned() && !song.isBackupsSong()) { //判断当前歌曲是否置顶
            youTubeManager?.setVolume(value) //发当置顶歌曲音量
        } else {
            okeLive().setAcommpanyVolume(value) //发送流歌曲音量
        }
    }

    override suspend fun sendMessage(text: String) {
        // Nothing is sent without a user in a valid room. Otherwise the text goes to aiqaManager.
        if (currentRoom.invalid()) return
        aiqaManager.sendInputText(text)
    }

    /**
     * Writes an engine-backed property by its name. With voice boost, recordVolume is multiplied
     * by 1.5 and capped at 1.5, so 0.6 becomes 0.9 and 1.2 becomes 1.5. eq is only logged. A value
     * of the wrong type fails the cast with ClassCastException, and a name not listed throws
     * IllegalArgumentException.
     */
    operator fun OkeLive.setValue(thisRef: Any?, property: KProperty<*>, value: Any) {
        val live = this
        val boxed: Any = value
        // The branch is chosen by the delegated property's name. With voice boost, reverb gain is
        // forced to 0.58 whatever value is passed.
        when (property.name) {
            "useLeadSong" -> live.setUseLeadSong(boxed as Boolean)
            "volumeScale" -> live.setVolumeScale(boxed as Float)
            "reverbGain" -> live.setReverbGain(
                if (AudioDeviceConfig.getInstance().needsVoiceBoost()) 0.58f else boxed as Float
            )

            "amationVolume" -> live.setAmationVolume(boxed as Float)
            "eq" -> LiveLog.warn("[$property.name] unsupported yet~")
            "key" -> live.setKey(boxed as Int)
            "highDefinition" -> live.setHighDefinition(boxed as Boolean)
            "leadSongPublic" -> live.setLeadSongPublic(boxed as Boolean)
            "recordVolume" -> (boxed as Float).run {
                live.setRecordVolume(
                    if (AudioDeviceConfig.getInstance().needsVoiceBoost()) (this * 1.5f).coerceAtMost(1.5f) else this
                )
            }

            "leadSongVolume" -> live.setLeadSongVolume(boxed as Float)
            "phoneMonitorOn" -> live.setPhoneMonitorOn(boxed as Boolean)
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
    }

    /**
     * Switches mic linking on the current song and passes the room's current level along. Without
     * a current song, this does nothing.
     */
    override fun setLmEnabled(lmOn: Boolean) {
        currentSongFlow.value?.let { song ->
            okeLive().setLmSwitch(song.timestamp, liveInfo.value.curRoomLevel, lmOn)
        }
    }

    /**
     * Maps UI results onto the room event. Done means Joined. Idle after Joined becomes Left when
     * the user is on the mic and Muted otherwise, and Idle leaves any other state alone. Failure
     * carries its throwable. Success stores the new info and then calls closeRoom, which cancels
     * scope.
     */
    override fun onResult(result: UiState) {
        when (result) {
            UiState.Done -> _roomEvent.update { RoomEvent.Joined }

            UiState.Idle -> _roomEvent.update { state ->
                if (state == RoomEvent.Joined) {
                    if (isSelfOnMic()) RoomEvent.Left else RoomEvent.Muted
                } else {
                    state
                }
            }

            is UiState.Failure -> _roomEvent.update { RoomEvent.ErrorEvent(result.throwable) }

            is UiState.Success -> {
                updateLiveInfo(result.info)
                closeRoom()
            }
        }
    }

    /**
     * The owner check comes first, so an owner who is also listed as a manager gets OwnerRole.
     */
    override fun getLiveUser(usrId: String): UserRole {
        return when {
            liveInfo.value.ownerId() == usrId -> UserRole.OwnerRole
            liveInfo.value.isManager(usrId) -> UserRole.ManagerRole
            else -> UserRole.MemberRole
        }
    }

    override val duration: Float
        get() {
        // A pinned song that is not a backup song asks youTubeManager. When that manager is null,
        // or another kind of song plays, fallbackPlayer is asked, then the engine. A positive
        // result stays cached; a result of 0 is stored too, but the next read computes it again.
        return cachedDuration.takeIf { it > 0F } ?: run {
            val duration = currentSongFlow.value
                ?.takeIf { it.isPinned() && !it.isBackupsSong() }
                ?.let { youTubeManager }
                ?.getDuration()
                ?: fallbackPlayer?.getDuration()?.toFloat()
                ?: okeLive().getDuration().toFloat()

            duration.also { cachedDuration = it }
        }
    }

    /**
     * Reads an engine-backed property by its name; eq always reads 0.0 and logs a warning. The
     * cast to T is unchecked, so a property declared with the wrong type fails with
     * ClassCastException where its value is used.
     */
    operator fun <T> OkeLive.getValue(thisRef: Any?, property: KProperty<*>): T {
        val live = this
        val value: Any = when (property.name) {
            "useLeadSong" -> live.getUseLeadSong()
            "volumeScale" -> live.getVolumeScale()
            "reverbGain" -> live.getReverbGain()
            "amationVolume" -> live.getAmationVolume()
            "eq" -> 0.0f.apply {
                LiveLog.warn("[$property.name] unsupported yet~")
            }

            "key" -> live.getKey()
            "highDefinition" -> live.getHighDefinition()
            "leadSongPublic" -> live.getLeadSongPublic()
            "recordVolume" -> live.getRecordVolume()
            "leadSongVolume" -> live.getLeadSongVolume()
            "phoneMonitorOn" -> live.getPhoneMonitorOn()
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    override val position: Float
        get() {
        // Uses the same source order as duration but is never cached. A pinned song whose
        // youTubeManager is null falls through to fallbackPlayer and then to the engine.
        return currentSongFlow.value?.takeIf { it.isPinned() && !it.isBackupsSong() }?.run {
            youTubeManager?.getCurrentTime()
        } ?: fallbackPlayer?.getPosition()?.toFloat() ?: okeLive().getPosition().toFloat()
    }

    override fun updateBlockState(userId: String, addOrDel: Boolean) {
        // true adds the id to the blocked set and false removes it. isBlocked checks the same set
        // of string ids.
        if (addOrDel) getBlockedUsers().add(userId) else getBlockedUsers().remove(userId)
    }

    override fun getVoiceVolume(): Float {
        val song = currentSongFlow.value
        // Reads the accompaniment volume from wherever setBgmVolume writes it. A pinned song that
        // is not a backup song reads 0 when youTubeManager is null.
        return if (song != null && song.isPinned() && !song.isBackupsSong()) {
            youTubeManager?.getVolume() ?: 0f
        } else {
            okeLive().getAcommpanyVolume()
        }
    }

    override fun on16kBufOut(aBuf: ByteArray?, aBufSize: Int) {
        // The parent runs first. The buffer then goes to aiqaManager only when the current song
        // needs an audio feed and plays in mode 8; a null buffer is skipped.
        super.on16kBufOut(aBuf, aBufSize)
        currentSongFlow.value?.let {
            if (it.needsAudioFeed() && it.playMode() == 8 && aBuf != null) {
                aiqaManager.feedAudio(aBuf)
            }
        }
    }

    override fun onAcceptLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        // Without a song and a user there is nothing to accept. In the guarded block, a user that
        // is found joins the session's link list. If that user is blocked, high definition is
        // turned off and this object is set as the engine's player listener.
        if (aSong == null || aUser == null) return
        val songId = aSong.iid
        val userId = aUser.userId
        val byUserId = aByUser?.userId ?: 0L
        LiveLog.debug("onLmAccept $songId $userId by $byUserId")
        runGuarded {
            val user = findRoomUser(userCache, userId)
            if (user != null) audioPlayer?.addLmUser(user)
            if (isBlockedUser(userId)) {
                okeLive().setHighDefinition(false)
                okeLive().setOkePlayerListener(this@OkeLiveSdk)
            }
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only full loss and transient loss count. Other focus changes, including regaining focus,
        // are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            val song = currentSongFlow.value ?: return
            // Modes 5 and 8 keep running when focus is lost
            if (song.playMode() != 5 && song.playMode() != 8) {
                // exitSession exits the engine's room in a coroutine; nothing is paused for a
                // later resume.
                exitSession()
            }
        }
    }

    /**
     * Nothing happens unless the song was still in the queue. The delete notice names the
     * operator, 0 when unknown, and syncRoomState bumps the list version. The report is made only
     * when the operator is blocked.
     */
    override fun onDeleteSong(aSong: QueueSong?, aUser: QueueUser?) {
        aSong ?: return
        val songId = aSong.iid
        val userId = aUser?.userId ?: 0L
        LiveLog.info("onDeleteSong $songId")
        val deleted = songQueue().removeByKey(songId) ?: return
        songRepository.sendDeleteSongMessage(deleted, userId)
        syncRoomState()
        if (isBlockedUser(userId)) {
            logManager.report(userId, roomId, RoomAction.SongDeleted(deleted))
        }
    }


    /**
     * Inside the guarded block, the user is loaded into the cache before the kick notice, so the
     * notice can name them, and evicted only afterwards. That block runs later on the task loop,
     * while the steps after it run at once: the user's current song ends, their queued songs go,
     * the member list drops them, and a removed local user turns the connection state to Kicked.
     */
    override fun onDeleteUser(aDeledUser: QueueUser?, aUser: QueueUser?) {
        val invoker = aUser
        if (aDeledUser != null) {
            val deletedUserId = aDeledUser.userId
            val operatorUserId = invoker?.userId ?: 0L
            LiveLog.info("onDeleteUser $deletedUserId by $operatorUserId")
            runGuarded {
                userCache.load(deletedUserId)
                val user = findRoomUser(userCache, deletedUserId)
                if (user != null) {
                    roomNotices.sendKickOutMessage(user, operatorUserId)
                }
                userCache.evict(longArrayOf(deletedUserId))
            }
            val current = currentSongFlow.value
            if (current != null && current.uid == deletedUserId) {
                finishSong(current.songIid())
            }
            // Removes every queued song of that user, not only the one being sung.
            songQueue().removeWhere { it.uid == deletedUserId }
            onQueueChanged()
            launchInScope {
                // The removed member leaves the room's list and its count.
                memberRepository().removeMember(deletedUserId)
                syncMembers()
            }
            super.onDeleteUser(aDeledUser, aUser)
            // The local user was removed from the room
            if (ServerClock.isCurrentUser(deletedUserId)) {
                connectionState.update { ConnectionState.Kicked }
            }
        }
    }

    /**
     * The connection state keeps an explicit outcome: Exiting becomes Exited, Kicked stays Kicked,
     * and any other state becomes Disconnected. The queue is cleared, the current song ends, and
     * the time since the last state change is reported; a room entered at 1000 and disconnected at
     * 6000 reports 5000 ms.
     */
    override fun onDisConnected() {
        LiveLog.info("onDisConnected")
        setConnected(false)
        sessionMonitor().stop()
        connectionState.update { state ->
            when (state) {
                ConnectionState.Exiting -> ConnectionState.Exited
                ConnectionState.Kicked -> ConnectionState.Kicked
                else -> ConnectionState.Disconnected
            }
        }
        playbackTicker().stop()
        songQueue().clear()
        val currentSongIid = currentSongFlow.value?.songIid() ?: 0L
        // With no current song the iid is 0, and finishSong ignores 0.
        finishSong(currentSongIid)
        val currentTime = stateChangedAt
        stateChangedAt = System.currentTimeMillis()
        val duration = stateChangedAt - currentTime
        val analyticsData = RoomReport.Disconnected(duration, liveInfo.value.roomMode())
        Analytics.report(ServerClock.getUserId(), roomId, analyticsData)
        Analytics.logEvent(Analytics.Event.RoomDisconnected) {
            param(Analytics.Param.ROOM_ID, roomId)
        }
        super.onDisConnected()
    }

    /**
     * Starts the session monitor only if it is not running, marks the state Entered and applies
     * the stored listener volume. The entrance is shown locally only when the room's preferences
     * allow it, but broadcastEntrance runs in either case.
     */
    override fun onEnterSuccess() {
        LiveLog.info("onEnterSuccess")
        setConnected(true)
        if (!sessionMonitor().isRunning()) {
            sessionMonitor().start(this@OkeLiveSdk)
        }
        connectionState.update { ConnectionState.Entered }
        okeLive().setListenerVolume(audioSettings.listenerVolume())
        launchInScope {
            val entrance = EntranceInfo(selfUser.userId(), style = entranceStyleOf(selfUser))
            LiveLog.info("onEnterSuccess $entrance")
            if (entrancePrefs.isEnabled()) {
                showEntrance(entrance)
            }
            broadcastEntrance(entrance)
        }
        // The time spent before entering. stateChangedAt starts at 0, so on the first state change
        // the duration equals the current epoch time in milliseconds.
        val currentTime = stateChangedAt
        stateChangedAt = System.currentTimeMillis()
        val duration = stateChangedAt - currentTime
        val analyticsData = RoomReport.Entered(duration, liveInfo.value.roomMode())
        Analytics.report(ServerClock.getUserId(), roomId, analyticsData)
        Analytics.logEvent(Analytics.Event.RoomEntered) {
            param(Analytics.Param.ROOM_ID, roomId)
        }
        super.onEnterSuccess()
    }

    /**
     * Without both a song and a user, nothing happens. The user is resolved with requireUser, so
     * even an unknown user yields a bare RoomUser and is removed from the session's link list.
     * When it is the local user, the engine's player listener is detached.
     */
    override fun onExitLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            if (aUser != null) {
                val userId = aUser.userId
                val operatorUserId = aByUser?.userId ?: 0L
                LiveLog.debug("onLmExit $songId $userId $operatorUserId")
                this@OkeLiveSdk.runGuarded {
                    val user = requireUser(userCache, userId)
                    audioPlayer?.removeLmUser(user)
                    if (ServerClock.isCurrentUser(userId)) {
                        okeLive().setOkePlayerListener(null)
                    }
                    // The operator is only reported when someone else removed the user
                    val operator = findRoomUser(
                        userCache,
                        if (userId != operatorUserId) operatorUserId else null,
                    )
                    roomNotices.onUserOperatorChanged(user, operator)
                }
            }
        }
    }

    /**
     * Codes 1 and 2 report a failed entry with the time since the last state change. Code 3
     * reports the current song as ended with duration -1. Every code then emits a LiveException,
     * except code 3 with a current song that shouldReport rejects, which returns before the emit.
     */
    override fun onFailed(code: Int, message: String) {
        LiveLog.info("onFailed $code $message")
        if (code == 1 || code == 2) {
            val currentTime = stateChangedAt
            stateChangedAt = System.currentTimeMillis()
            val duration = stateChangedAt - currentTime
            val analyticsData = RoomReport.EnterFailed(duration, liveInfo.value.roomMode())
            Analytics.report(ServerClock.getUserId(), roomId, analyticsData)
        } else if (code == 3) {
            val currentSong = currentSongFlow.value
            if (currentSong != null) {
                if (!shouldReport(currentSong)) {
                    return
                }
                val songStats = SingReport
                val builder = songStats.edit()
                // Chorus songs report their singer as chorusUserId and solo songs as singerUserId.
                if (currentSong.singType == SongMode.Chorus) {
                    builder.chorusUserId(currentSong.singerId())
                } else {
                    builder.singerUserId(currentSong.singerId())
                }
                builder.singEnd(SingEnd.SINGEND)
                builder.singType(currentSong.singType)
                builder.roomType(currentSong.roomType())
                builder.duration(-1.0)
                builder.roomId(roomId.toString())
                songStats.send()
            }
        }
        sessionScope.launch {
            errorEvents.emit(LiveException(code, message))
        }
    }

    /**
     * A song that can be neither found nor parsed is treated as not being in system mode.
     */
    override fun onGetSongModeIsSys(aSong: QueueSong?): Boolean =
        aSong?.toRoomSong()?.isSysMode() ?: false

    /**
     * The give-up notice and report need the song to be in the queue. releaseSong runs in either
     * case and clears the current song only when it has the same iid.
     */
    override fun onGiveupSing(aSong: QueueSong?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            LiveLog.info("onGiveUpSing")
            val removedSong = songQueue().removeByKey(songId)
            if (removedSong != null) {
                roomNotices.sendGiveUpSongMessage(removedSong)
                onQueueChanged()
                if (shouldReport(removedSong)) {
                    Analytics.report(ServerClock.getUserId(), roomId, RoomReport.SongGivenUp(removedSong, stateChangedAt))
                }
            }
            releaseSong(songId)
        }
    }

    /**
     * requestedMute is the inverse of on. For all users, the engine is muted only when the local
     * user's session role is Participator, while the session's own mute state is set regardless.
     * For a single user, only the local user's engine mute changes.
     */
    override fun onLmAllMicMute(aOpUser: QueueUser?, aUser: QueueUser?, on: Boolean, isAll: Boolean) {
        LiveLog.debug("onLmAllMicMute ${aUser?.userId} ${!on} ${aOpUser?.userId}")
        val requestedMute = !on
        val targetUserId = aUser?.userId
        if (isAll) {
            val targetRole = audioPlayer?.stateFlow?.value?.role
            if (targetRole == RoleType.Participator) {
                okeLive().setIsMute(requestedMute)
            }
            audioPlayer?.setMuted(requestedMute)
        } else {
            if (ServerClock.isCurrentUser(targetUserId)) {
                okeLive().setIsMute(requestedMute)
            }
        }
    }

    /**
     * Passes the song's mic-link switch to the session. A null song is ignored.
     */
    override fun onLmSwitch(aSong: QueueSong?, aUser: QueueUser?) {
        val song = aSong
        if (song != null) {
            val songId = song.iid
            val isVoiceCheckEnabled = song.lmSwitch
            LiveLog.logLazy { "onLmSwitch $songId $isVoiceCheckEnabled ${aUser?.userId}" }
            audioPlayer?.updateLmStatus(songId, isVoiceCheckEnabled)
        }
    }

    override fun onMoveSong(iid: Long, usrId: Long, tgtIdx: Int) {
        LiveLog.info("onMoveSong $iid $usrId $tgtIdx")
        // When moveTo returns null, no notice or report is sent. Analytics is reported only when
        // the local user made the move.
        val movedSong = songQueue().moveTo(iid, tgtIdx)
        if (movedSong != null) {
            roomNotices.sendMoveSongMessage(movedSong)
            onQueueChanged()
            if (ServerClock.isCurrentUser(usrId)) {
                Analytics.report(usrId, roomId, RoomReport.SongMoved(movedSong))
            }
        }
    }

    /**
     * The current mic-link session. setLiveRoomSession sets it together with sessionFlow, and
     * shutdown releases and clears it.
     */
    private var audioPlayer: LiveRoomSession? = null

    /**
     * Added to every coroutine started through launchInScope, so their uncaught exceptions go to
     * this handler.
     */
    private val dispatchContext = SdkExceptionHandler(CoroutineExceptionHandler, this)

    /**
     * The queue as a ListState plus a version. Bumping the version with System.nanoTime() makes
     * the flow emit even when the list equals the previous one, since a StateFlow skips equal
     * values.
     */
    private val roomSongFlow: MutableStateFlow<ListState<RoomSong>> = MutableStateFlow(ListState())

    /**
     * Ends the song the engine moved past. If it was queued, the over notice is sent, the list
     * version is bumped and listeners are told synchronously; backup songs are also reported. The
     * song then stops if it is still the current one.
     */
    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return
        val iid = aSong.iid
        val userId = aUser?.userId ?: 0L
        LiveLog.info("onNextSong $iid $userId")

        var shouldShowGift = false
        songQueue().removeByKey(iid)?.let { song ->
            songRepository.sendOverSongMessage(song, userId)
            syncRoomState()
            reportSingingStatus(song)
            if (song.isBackupsSong()) {
                getEventReporter().report(
                    getTimeDifferenceValue(),
                    roomId,
                    ReportEvent.GiftEvent(
                        song,
                        getStatusRecord(),
                        userId.takeIf { it > 0L }
                    )
                )
            }
            // The notice goes out only for a backup song ended by a known user (id > 0) who is not
            // its singer and whose role is valid. User 7 ending user 5's backup song qualifies;
            // user 5 ending it does not.
            shouldShowGift = song.isBackupsSong() && userId > 0L && song.uid != userId && getLiveUser(userId.toString()).isValid()
        }

        stopSingingSong(iid)

        if (true == shouldShowGift) {
            launch {
                getSystemFlow().emit(SdkEvent.Notice)
            }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        super<OkePlayerEventListener>.onOkePlayerStateChange(state)
        when (state) {
            OkePlayerState.Close -> {
                // On Close, the record keeps the engine's last position truncated to an Int.
                // Backup songs also report a SINGEND event, with songType 2 recorded as the
                // alternate song id.
                getStatusRecord().updatePosition(okeLive().position.toInt())
                currentSongFlow.value?.let { song ->
                    if (song.isBackupsSong()) {
                        val builder = SingStatsReporter.edit()
                        if (song.songType == 2) {
                            builder.setAltSongId(song.songId)
                        } else {
                            builder.setSongId(song.songId)
                        }
                        builder.setEvent(SingEnd.SINGEND)
                        builder.setSongType(song.songType)
                        builder.setSource(song.source)
                        builder.setRecordId(getStatusRecord().recordId())
                        builder.setRoomId(roomId.toString())
                        SingStatsReporter.commit()
                    }
                }
            }

            // On Play, the audio presets are applied in the guarded queue. The mic-link initiator
            // is unmuted and gets default presets. Anyone else is muted when a headset is on and
            // gets presets for the current song and role.
            OkePlayerState.Play -> {
                runGuarded {
                    val lmInitiator = lmStateFlow?.value?.lmRole?.let { isInitiator(it) } == true
                    val config = if (lmInitiator) {
                        setMuted(false)
                        AudioPresets.create(false, "0")
                    } else {
                        setMuted(KAudio.isHeadSetOn())
                        AudioPresets.create(
                            currentSongFlow.value?.characterType == UserRoleType.Compere,
                            currentSongFlow.value?.songId
                        )
                    }
                    // The AI-QA role plays with the background volume at 0; every other role uses
                    // the preset's value.
                    this@OkeLiveSdk.setBgmVolume(if (currentSongFlow.value?.characterType == UserRoleType.AIQA) 0f else config.bgmVolume)
                    setVoiceVolume(config.voiceVolume)
                    setVolume(config.volume)
                    setPlayMode(config.playMode)
                    setTempo(config.tempo)
                    // The initiator's mute comes from its link state. Everyone else is muted
                    // unless the song is a backup song or a special song, or the room is active;
                    // nothing is muted without a current song. This call replaces whatever
                    // setMuted set above.
                    okeLive().setIsMute(
                        lmStateFlow?.value?.takeIf { isInitiator(it.lmRole) }
                            ?.shouldMute() ?: run {
                                currentSongFlow.value?.let {
                                    !(it.isBackupsSong() || SongKind.isSpecial(it) || liveInfo.value.isActive())
                                } ?: false
                            }
                    )
                    syncRoomState()
                }
                // The background-music player is prepared one second after Play, in a separate
                // coroutine outside the guarded queue.
                scope.launch {
                    delay(1000)
                    audioController?.prepare()
                }
            }
            else -> {}
        }
    }

    override fun onPrioritySong(
        iid: Long,
        opId: Long,
        position: Int,
        votes: Short
    ) {
        LiveLog.info("onPrioritySong $iid $opId $position $votes")
        // Nothing happens unless the song is still at the reported position. The operator is added
        // to the song's boost users. A notice naming them is sent when flag B is enabled, the song
        // is a backup song or the operator is blocked.
        runGuarded {
            val song = songQueue().findByKey(iid)?.takeIf { songQueue().indexOf(it) == position } ?: return@runGuarded
            getQueueApi().updateSongUsers(iid, longArrayOf(opId))
            if (getFlagB().isEnabled() || song.isBackupsSong() || peekIsBlockedUser(opId)) {
                val user = fetchUserDataOf(getUserStore(), opId) ?: return@runGuarded
                songRepository.sendPriorityMessage(song, user)
            }
        }
    }

    override fun onRecvLyric(lyric: ByteArray?) {
        LiveLog.info("onRcvLyric")
        if (lyric == null) return
        // Needs a current song. When the parser returns nothing, the lyric stays as it was;
        // otherwise only the parsed lines are kept.
        runGuarded {
            val currentSongFlow = currentSongFlow
            currentSongFlow.value?.let { song ->
                LyricParser.parse(song, lyric)?.let { (_, lines) ->
                    currentSongFlow.update { it?.copy(lyric = lines) }
                }
            }
        }
    }

    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        LiveLog.logLazy(OnRcvMsgLog(aUser))
        if (aMsg == null) return
        try {
            // String(ByteArray) in Kotlin decodes the bytes as UTF-8.
            val aMsgStr = String(aMsg)
            LiveLog.traceLazy { "onRcvMsg: $aMsgStr" }
            val parsed = runCatching {
                val message: LiveMessage = GSON.fromJson(aMsgStr, LiveMessage::class.java)
                message
            }
            // A parse failure is logged. getOrNull then gives null, and the call returns without
            // routing anything.
            parsed.exceptionOrNull()?.let { LiveLog.error(it, "fromJsonSafely") }
            // Fill in user ids the message lacks from the queue user that sent it.
            val responseMessage = parsed.getOrNull()?.let {
                it.takeIf { msg -> msg.rcvUserId != null } ?: if (aUser != null) {
                    it.copy(rcvUserId = aUser.userId.toString())
                } else {
                    it
                }
            }?.let {
                // An AI-QA message whose sender is missing or "0" takes the sending queue user as
                // sender, provided that user is known; the step above likewise fills a missing
                // receiver from the same user.
                if (it.messageType == MessageType.AI_QA && aUser != null && (it.sendUserId == null || it.sendUserId == "0")) {
                    it.copy(sendUserId = aUser.userId.toString())
                } else {
                    it
                }
            } ?: return
            processLiveMsg(responseMessage, MessageDispatcher.nextFlag())
        } catch (e: Exception) {
            LiveLog.error(e, "onRcvMsg")
        }
    }

    /**
     * Records the user's mic-link request in the session once the user is found. Unknown users are
     * dropped.
     */
    override fun onReqLm(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return
        val iid = aSong.iid
        val aUserId = aUser?.userId ?: 0L
        LiveLog.debug("onLmRequest $iid $aUserId")
        val uId = aUserId
        runGuarded {
            val user = findRoomUser(userCache, uId) ?: return@runGuarded
            audioPlayer?.addLmRequest(user)
        }
    }


    /**
     * Members seen entering while the member cache policy is on. LinkedHashMap keeps entry order,
     * and both reads and writes here synchronize on the map.
     */
    private val memberCache = LinkedHashMap<Long, RoomMember>()

    /**
     * Index 0 goes through putByKey, and any other position goes through insertIfAbsent with that
     * index. Restored songs get only the honor message. New songs get the add notice, and the
     * user's own songs are also counted and reported.
     */
    override fun onSongAdd(aSong: QueueSong, aIndex: Int, isRestore: Boolean) {
        LiveLog.info("onSongAdd ${aSong.iid} ${aSong.userId} $aIndex")
        val s = aSong.toRoomSong() ?: return
        val iid = aSong.iid
        if (aIndex == 0) {
            songQueue().putByKey(iid, s)
        } else {
            songQueue().insertIfAbsent(iid, s, aIndex)
        }
        onQueueChanged()
        if (isRestore) {
            songRepository.sendRestoreHonorMessage(s)
            return
        }
        songRepository.sendAddSongMessage(s)
        // Track song add event
        if (s.isMine()) {
            mediator.onSongAdded(songCountOf(ServerClock.getUserId()), s.songId, s.songName)
            Analytics.report(ServerClock.getUserId(), roomId, RoomReport.SongAdd(s))
            if (liveInfo.value.shouldLogSongAdd()) {
                Analytics.logEvent(Analytics.Event.SongAdded, LogSongEvent(this, s))
            }
        }
    }

    override fun onSongListChanged(songs: Array<out QueueSong>?) {
        LiveLog.info("onSongListChanged")
        launchInScope {
            // Waits until the connection state is Entered, so a list that arrives before entry is
            // applied only after it. The boost users are synced alongside, in a child coroutine.
            roomService().awaitReady()

            launch { syncPriorityUsers(songs) }
            // Songs that cannot be resolved are left out. A null array empties the queue.
            val roomSongs = songs?.mapNotNull { it.toRoomSong() } ?: emptyList()

            // Replace the queue with the new song list
            songQueue().replaceAllWith(roomSongs)

            onQueueChanged()
        }
    }

    /**
     * Sends the wait notice for a queued song. For the user's own song, rooms that allow direct
     * specifying first check with the server. Success starts the countdown; failure gives up the
     * song and shows the server's message, or a generic one when that message is empty. Other
     * rooms start the countdown at once.
     */
    override fun onSpecifySing(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        LiveLog.info("onSpecifySing")
        val s = songQueue().findByKey(id) ?: return
        songRepository.sendWaitSongMessage(s)
        // Track only for user's own song specify
        if (s.isMine()) {
            if (liveInfo.value.canSpecifyDirectly()) {
                launchInScope {
                    repository.checkBeginSingSong(roomId, ServerClock.getUserId())
                        .onSuccess {
                            // Specify successfully
                            specifyPrompt().startCountdown(s)
                        }.onFailure {
                            // On failure, reset and show the error
                            resetSing()
                            specifyPrompt().showError(
                                s,
                                it.localizedMessage?.ifEmpty { null } ?: context.getString(R.string.error_unknown)
                            )
                        }
                }
            } else {
                specifyPrompt().startCountdown(s)
            }

            // Specify confirmed (user's own song only)
            Analytics.report(ServerClock.getUserId(), roomId, RoomReport.SpecifySing(s))
        }
    }

    /**
     * Nothing happens if the song is already gone. Otherwise it is removed, the cancel notice is
     * sent and the queue is republished; for the user's own song, the countdown state is also
     * cleared.
     */
    override fun onSpecifySingTiemout(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        LiveLog.info("onSpecifySingTimeout")
        val song = songQueue().removeByKey(id) ?: return
        songRepository.sendSongCanceledMessage(song)
        onQueueChanged()
        if (song.isMine()) {
            specifyPrompt().clearState()
            // Specify failed (user's own song only)
            Analytics.report(ServerClock.getUserId(), roomId, RoomReport.SpecifyTimeout(song))
        }
    }

    override fun onStartSing(aSong: QueueSong) {
        LiveLog.info("onStartSing ${aSong.iid}")
        val s = aSong.toRoomSong() ?: return

        // Runs only for songs without mic-link slots, or when there is no session. Otherwise this
        // callback does nothing.
        if (aSong.maxLmCount <= 0 || audioPlayer == null) {
            // Set the current song
            stage().setCurrentSong(s)
            // Start with the volume at 0
            setSongVolume(0f)
            songRepository.sendStartSongMessage(s)
            launch {
                startPlayback(aSong, s)
            }

            if (s.isMine()) {
                specifyPrompt().clearState()
            }

            if (s.isMine()) {
                val currentDate = DayRange.current()
                val startDateOfToDay = currentDate[0]
                val endDateOfToDay = currentDate[1]
                Analytics.report(ServerClock.getUserId(), roomId, RoomReport.StartSing(s, singRecord(), startDateOfToDay, endDateOfToDay))
                Analytics.logEvent(Analytics.Event.SongPlayed) {
                    param(Analytics.Param.ROOM_ID, roomId)
                    param(Analytics.Param.SONG_ID, s.songId)
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        youTubeManager?.onStateChanged(source, event)
    }

    @Throws(InterruptedException::class)
    override fun onStopSing(aSong: QueueSong?) {
        aSong ?: return
        val id = aSong.iid
        LiveLog.info("onStopSing")
        val song = songQueue().removeByKey(id)
        if (song != null) {
            // The audio engine may take over the end of the song. Only when it does not, or there
            // is no engine, is the over notice sent here. Either way the song is counted for its
            // singer and released.
            val audioHandled = audioEngine?.handleStop(song, singRecord().isFinished()) == true
            if (!audioHandled) {
                songRepository.sendOverSongMessage(song)
            }

            onQueueChanged()
            handleSongEnded(song)
            if (song.isMine()) {
                Analytics.report(ServerClock.getUserId(), roomId, RoomReport.StopSing(song, singRecord()))
            }
        }
        releaseSong(id)
    }

    /**
     * When the current song is the user's own, in play mode 8, and user event sync is on, the
     * entry is passed to aiqaManager on Main. The member is loaded, and only with the cache policy
     * on is it stored in memberCache and the audience refreshed.
     */
    override fun onUserEnter(aUser: QueueUser) {
        LiveLog.info("onUserEnter ${aUser.userId}")

        val value = currentSongFlow().value
        if (value != null && value.isMine() && value.mode() == 8 && isUserEventSyncEnabled()) {
            launchInScope(context = Dispatchers.Main) {
                aiqaManager.handleDataInfo(UserEnter(aUser.userId))
            }
        }

        launchInScope {
            // Process the user entering the room
            memberRepository().loadMember(aUser)?.let { u ->
                if (memberCachePolicy().isCacheEnabled()) {
                    synchronized(memberCache) {
                        memberCache[aUser.userId] = u
                    }
                    syncMembers()
                }
            }
        }
    }

    /**
     * The exit goes to aiqaManager under the same conditions as an entry. The member is then
     * removed and refreshed, dropped from memberCache and the audience recounted. If they still
     * have queued songs, the list version is bumped so screens redraw those songs. super runs
     * right away, before that coroutine.
     */
    override fun onUserExit(aUser: QueueUser?) {
        aUser ?: return
        val userId = aUser.userId
        LiveLog.info("onUserExit $userId")

        val value = currentSongFlow().value
        if (value != null && value.isMine() && value.mode() == 8 && isUserEventSyncEnabled()) {
            launchInScope(context = Dispatchers.Main) {
                aiqaManager.handleDataInfo(UserExit(userId))
            }
        }

        launchInScope {
            // Remove from room user mapping
            memberRepository().removeMember(userId)
            memberRepository().refreshMembers(longArrayOf(userId))

            synchronized(memberCache) {
                memberCache.remove(userId)
            }
            syncMembers()

            // Mark the queue as changed when the user still has songs in it
            if (songQueue().hasSongFrom(userId)) {
                roomSongFlow.update { it.copy(version = System.nanoTime()) }
            }
        }
        super.onUserExit(aUser)
    }


    private var roomSession: LiveRoomSession? = null

    // Queue of coroutine tasks run one after another
    private val taskChannel: Channel<suspend CoroutineScope.() -> Unit> get() = eventChannel

    /**
     * The cast expects create to return a ComperePresenter; anything else throws
     * ClassCastException on first access. Building it also sets audioController and playerAudio.
     */
    private val controllerLazy: Lazy<LiveController> = lazy {
        (create(roomId, hostBgMusicDao, scope, okeLive(), repository) as ComperePresenter).also {
            audioController = it
            playerAudio = it
        }
    }

    private val settingsHolderLazy: Lazy<LiveSettingsHolder> = lazy { LiveSettingsHolder() }

    /**
     * Built on first use from the repository, scope, dao and resources; userCache reads it through
     * this.
     */
    private val userCacheLazy: Lazy<LiveUserCache> = lazy { LiveUserCache(repository, scope, liveDao, context.resources) }

    /**
     * Caches every user in the list (none for null) and then recounts the audience.
     */
    override fun onUserListChanged(users: Array<QueueUser>?) {
        LiveLog.logger.info("onUserListChanged")
        launchInScope {
            userCache.cacheUsers(users ?: arrayOf())
            syncMembers()
        }
    }

    override fun songOf(userId: String): LiveSong? {
        // Returns the first queued song whose userId string equals the given id, or null.
        return roomSongs.firstOrNull { it.userId == userId }
    }

    override suspend fun sendText(text: String) {
        // Sends nothing without a user in a valid room.
        if (currentRoom.invalid()) return

        songRepository.sendChatMessage(currentRoom ?: return, text, MessageType.TEXT)
    }

    override fun observeAudience(scope: CoroutineScope): Flow<PagingData<AudienceItem>> {
        // Each page of members is paired with the current singer ids, so members who sing now can
        // be marked. A change of singers maps the cached pages again.
        return combine(
            pagerFlow { getMemberRepository().getMembers(roomId) }.cachedIn(scope),
            currentSongFlow.map { song -> song?.singerIds.orEmpty() },
        ) { pagingData: PagingData<RoomMember>, ids: List<Long> ->
            pagingData.map { member -> AudienceItem(member, ids) }
        }.cachedIn(scope).flowOn(Dispatchers.IO)
    }

    override suspend fun sendMention(text: String, userIds: List<Int>) {
        if (currentRoom.invalid()) return

        songRepository.sendAiQaMessage(currentRoom ?: return, text, userIds)
    }

    override fun messages(): Flow<LiveMessage> = messageFlow

    /** The current song's mic-link session, as sessions start and end. */
    private val sessionFlow = MutableStateFlow<LiveRoomSession?>(null)

    /**
     * Follows the newest session's state and drops the old one. While there is no session, nothing
     * is emitted.
     */
    override fun lmStates(): Flow<LmState> = sessionFlow.flatMapLatest { it?.stateFlow ?: emptyFlow() }

    /**
     * The controller is cast to LivePlaylistController, which throws ClassCastException if the
     * presenter is not one.
     */
    override val playlist: LivePlaylistController get() = controller as LivePlaylistController

    override fun observeIsAdmin(userId: String): Flow<Boolean> = liveDao.observeUsersExist(IdUtils.parseId(userId))

    override fun handleMessage(message: LiveMessage) {
        audioPlayer?.handleMessage(message)
    }

    override fun updateSession(settings: LiveSetting) = settingsHolder.update(settings)

    override fun updateRoomExtras(extras: EnterRoomResult) {
        // Only a positive reward id changes the room event, to PayableEvent.
        if (extras.getRewardId() > 0) _roomEvent.update { RoomEvent.PayableEvent(extras) }
    }

    override fun tagUser(scope: CoroutineScope, userId: Long) {
        scope.launch { eventsFlow.emit(LiveEvent.TagUser(getUser(userId))) }
    }

    /**
     * Settings are updated first, then the live object from the room id, then the info itself, so
     * collectors of liveInfo see the settings already applied.
     */
    override fun updateLiveInfo(info: LiveInfo) {
        settingsHolder.update(info.settings)
        _live.update { Live.create(info.roomId) }
        liveInfoFlow.update { info }
    }

    fun songCountOf(uid: Long): Int {
        return roomSongs.count { it.uid == uid }
    }

    /**
     * For the local user, the engine mute is set and a notice is sent. For anyone else, !mute is
     * passed as the engine's on flag, matching onLmAllMicMute, which reads on as the inverse of
     * mute.
     */
    override fun setUserMute(mute: Boolean, userId: Long) {
        if (userId == ServerClock.getUserId()) {
            okeLive().setIsMute(mute)
            songRepository.onUserMuteChanged(ServerClock.getUserId().toString(), mute)
        } else {
            okeLive().lmAllMicMute(!mute, userId)
        }
    }

    override fun sendRoomMsg(msg: RoomMsg, flag: Flag, vararg tgtIds: Long) {
        try {
            val flags = MsgFlags
            // This reads as flag == local || (flag has local && msg.showLocal()). An exact local
            // flag always echoes the message locally; a mixed flag echoes it only when the message
            // asks to be shown.
            if (flag == flags.local || flag.checkFlags(flags.local) && msg.showLocal()) {
                onReceivedRoomMsg(msg)
            }
            // With the remote flag, the JSON goes to the engine as UTF-8, to everyone when no
            // targets are given. A null JSON sends nothing, and exceptions are logged.
            if (flag.checkFlags(flags.remote)) {
                val json = msg.toJson()
                if (json != null) {
                    val bytes = json.toByteArray(Charsets.UTF_8)
                    okeLive().sendMsg(bytes, if (tgtIds.isEmpty()) null else tgtIds)
                }
            }
        } catch (e: Exception) {
            LiveLog.logger.error(e, "sendRoomMsg")
        }
    }

    override fun onStateChanged(value: Boolean) {
        // The headset state turns the engine's phone monitoring on or off.
        okeLive().setPhoneMonitorOn(value)
    }

    private suspend fun LiveUserCache.fetchUser(userId: Long): Track {
        // Each update of the user is also passed to roomSession when one is set.
        return getUserWithUpdates(userId) { roomSession?.updateUser(it) }
    }

    private val settingsHolder: LiveSettingsHolder
        get() = settingsHolderLazy.value

    private suspend fun LiveUserCache.findRoomUser(userId: Long?): RoomUser? {
        // A null id yields null without asking the cache.
        return if (userId != null) getUserOrFetch(userId) else null
    }

    private var audioEngine: AudioEngine? = null

    /**
     * The default RoomArgs(); invalid(room) compares against it.
     */
    private val invalidRoom: RoomArgs = RoomArgs()

    /**
     * Blocked ids as strings. updateBlockState and submitList add to the set, and isBlocked reads
     * it.
     */
    private val lazyBlockedUsers: Lazy<MutableSet<String>> = lazy { mutableSetOf() }

    /**
     * The audience count. refreshAudience sets it to the number of member ids.
     */
    private val lazyViewerCount: Lazy<MutableStateFlow<Int>> = lazy { MutableStateFlow(0) }

    private val lazyRoomWorker: Lazy<RoomWorker> = lazy { RoomWorker(scope) }

    private val memberRepository: MemberRepository by lazy { MemberRepository(userCache, liveDao) }

    private fun viewerCountFlow(): MutableStateFlow<Int> {
        return lazyViewerCount.value
    }

    private fun roomWorker(): RoomWorker {
        return lazyRoomWorker.value
    }

    private fun isModerator(uid: Long?): Boolean {
        return Moderators.isModerator(uid)
    }

    /**
     * Every local launch goes through launchInScope, so each one carries dispatchContext.
     */
    private fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchInScope(block = block)

    private fun currentSongFlow() = currentSongFlow

    /** Where the room's messages go once their sender is filled in. */
    internal fun getAudioEngine() = messageFlow

    internal suspend fun buildOkeUser(service: LiveUserCache, userId: Long?): RoomUser? = findRoomUser(service, userId)

    /** The title a car title animation shows: the user's. */
    internal fun RoomUser.buildBody(): String = title

    override fun getRoomId(): Int = roomId

    /** A lucky bubble plays its sound at the mic volume, then shows in the rooms that show them. */
    private fun playLuckyBubble(message: LiveMessage) {
        // The sound is played only when the message carries a URL, with version 0 when none is
        // given. handleRoomEvent checks for a special room itself.
        message.giftSoundUrl?.let { applyResource(BubbleSound(it, message.giftSoundVersion ?: 0, BubbleType.LuckyBubble)) }
        handleRoomEvent(message)
    }

    /** A gift plays its animation and its sound, at the gift volume. */
    private fun playGift(message: LiveMessage) {
        // A missing animation id becomes 0 and a missing data URL becomes an empty string.
        effectPlayer?.play(SoundEffect(message.giftAnimId ?: 0, message.giftAnimDataUrl.orEmpty()))
        message.giftSoundUrl?.let { applyResource(BubbleSound(it, message.giftSoundVersion ?: 0, BubbleType.Gift)) }
    }

    /** The effect being shown. */
    val effect get() = effectPlayer?.current

    /** The room's mini game. */
    val gameState get() = gameController?.state

    /**
     * A null buffer still reaches the parent but not the game.
     */
    override fun onGameDataCallBack(data: ByteArray?) {
        super.onGameDataCallBack(data)
        gameController?.onData(data ?: return)
    }

    override fun notifyChallengeFail(challenge: ChallengeInfo, roomSong: LiveSong, completion: Int) =
        songRepository.notifyChallengeFail(challenge, roomSong, completion)

    /** Whether the member's mic is muted on the current song's link. */
    override fun isMuted(userId: String): Boolean = audioPlayer?.stateFlow?.value?.let { state ->
        state.allMute || userId.toLongOrNull()?.let { state.mute[it] } == true
    } == true

    /** Whether the user sings now, alone or on the link. */
    override fun isSelfOnMic(): Boolean = currentSongFlow.value?.isMine() == true ||
        audioPlayer?.stateFlow?.value?.users?.any { it.uid == ServerClock.getUserId() } == true

    private val queueRepository by lazy { QueueRepository() }

    private fun songRepository() = queueRepository

    /** The room's queue as the user's screens keep it: the boosts of each song. */
    private inner class QueueRepository {
        /**
         * The number of users who boosted the song, or 0 when it has none.
         */
        fun observeVotes(iid: Long): Flow<Int> = liveDao.priorityUsers.map { it[iid]?.size ?: 0 }

        /** A new room starts with an empty queue. */
        fun prepare(roomId: Int) {
            // The queue is cleared only when the given id differs from roomId.
            if (roomId != this@OkeLiveSdk.roomId) songQueue().clear()
        }

        fun loadQueue(roomId: Int) = onQueueChanged()

        fun loadHistory(roomId: Int) = stats().clear()

        fun sync() = syncRoomState()
    }

    private var effectPlayer: EffectPlayer? = EffectPlayer()

    private val messageFlow = MutableSharedFlow<LiveMessage>(extraBufferCapacity = 16)

    /** The room's messages as the router passes them on. */
    private fun messageChannel() = MessageChannel(messageFlow)

    private fun peekRoomKey(): String = ServerClock.getUserId().toString()

    private fun peekRoomTimestamp(): Long = ServerClock.getUserId()

    internal val stateStore get() = this

    internal fun peekStateStore() = this

    /** Shows the held items now. */
    internal fun flushPending(items: List<LiveItem>) {
        items.forEach { item -> launch { eventSource.emit(item) } }
    }

    private suspend fun flushPendingMessages(delay: Long) = FlushPendingMessagesAction(this, delay).invoke()

    /** Posts the room's system notice in the chat. */
    private fun sendSystemMessage(info: LiveInfo) = songRepository.sendRoomNoticeMessage(info)

    private fun getFamilyIdentity(): Int = liveInfo.value.familyIdentity

    /** A member's level, as the cache knows it. */
    fun getUserIndex(uid: Long): Int = userCache.peekUser(uid)?.userLevel ?: 0

    private fun selfRoomUser() = selfUser

    /** A blocked user may not order songs. */
    private fun cannotOrderSong(user: RoomUser) = isBlocked(user.userId)

    /** The room's level, which the SDK checks ordered songs against. */
    private fun songCode(): Int = liveInfo.value.curRoomLevel

    private fun livePay() = LivePay(liveInfo.value)

    /** What the room allows of songs: chorus and its size, the mic. */
    private class LivePay(private val info: LiveInfo) {
        fun isChorusSupported() = info.isChorusSupported
        fun getChorusMaxCount() = info.chorusMaxCount
        fun isMicrophoneOn() = info.isMicrophoneOn
    }

    /**
     * Created on first read. A coroutine then copies every change of room info, and of whether the
     * user sings, into it. A state set through updateRoomState keeps its other fields, but its
     * info and isSinging are overwritten at the next change.
     */
    private val roomStateFlow by lazy {
        MutableStateFlow(RoomState()).also { state ->
            launch {
                combine(liveInfoFlow, currentSongFlow) { info, song -> info to (song?.isMine() == true) }
                    .collect { (info, singing) -> state.update { it.copy(info = info, isSinging = singing) } }
            }
        }
    }

    override val roomState: StateFlow<RoomState> get() = roomStateFlow

    override fun updateRoomState(state: RoomState) {
        roomStateFlow.value = state
    }

    /** The room's info, as the older screens ask for it. */
    override fun fetchSessionInfo(): String? = liveInfo.value.toJsonSafely()

    /** Counts a song the older screens report as played. */
    override suspend fun syncSong(song: RoomSong) {
        // Only songs still in the queue are counted.
        songQueue().findByKey(song.iid)?.let(::handleSongEnded)
    }

    /** Makes the user's song the one being sung. */
    override fun setCurrentSong(song: SongLive) =
        setCurrentSong(RoomSong(selfUser, song, song.singType, song.micType, song.duration.toFloat(), null))

    /** Shows the background; saving it also tells the room. */
    override fun changeBackground(bgId: String?, save: Boolean) {
        // A non-numeric id becomes background 0, and a room without a decoration gets a default
        // one. With save, the background is also sent to the room as a ROOM_DECORATE_BG message.
        val background = LiveRoomModels.RoomDecorateBg(bgId?.toIntOrNull() ?: 0)
        liveInfoFlow.update { it.copy(roomDecorate = (it.roomDecorate ?: RoomDecorate()).copy(backgroundInfo = background)) }
        if (save) {
            sendLiveMsg(LiveMessage(type = MessageType.ROOM_DECORATE_BG, otherMsgElement = background.toJsonElement()), LiveSessionFacade.flagAB)
        }
    }

    /** How the room shows chat text. */
    internal val settings: LiveSetting get() = settingsHolder.settings

    /** The user's name in this room. */
    private fun getSongPicker() = this

    private fun pickSongs(entries: List<UserCacheEntry>): String = selfUser.userName

    override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) = sendRoomMsg(msg, Flag(flag), *tgtIds)

    private fun QueueSong.toRoomSong(): RoomSong? = asRoomSong()

    private fun stage() = this

    /** The song now sung in the room, with its singer from the song itself. */
    private fun setCurrentSong(song: RoomSong) {
        // The current song is replaced with no lyric lines yet; onRecvLyric fills them in later.
        currentSongFlow.value = RoomCurrentSong(null, song, song.lrcType, emptyList())
        // The challenge page of a song reads the room's player, volumes and members.
        aiqaManager.setRoomSong(song)
        aiqaManager.setOkeLive(okeLive())
        aiqaManager.setPlayer(userCache)
    }

    private fun setSongVolume(volume: Float) = setBgmVolume(volume)

    /** The singer's device plays the song; the others hear it through the room. */
    private suspend fun startPlayback(queueSong: QueueSong, song: RoomSong) = CurrentSongLoader(queueSong, this, song).load()

    internal fun setLiveRoomSession(session: LiveRoomSession) {
        // Sets both the field and sessionFlow, so lmStates follows the new session.
        audioPlayer = session
        sessionFlow.value = session
    }

    internal fun peekLiveHandle() = okeLive()

    internal fun setAudioSink(sink: LiveBgMusicPlayer) {
        audioController = sink
        playerAudio = sink
    }

    internal fun setAudioEngine(engine: AudioEngine) {
        audioEngine = engine
    }

    internal fun setYouTubeManager(manager: YouTubeManager?) {
        youTubeManager = manager
    }

    internal fun peekResolveYouTube(song: RoomSong) = YouTubeManager.create(context, song, okeLive(), null)

    private var liveChannel: LiveChannel? = null

    internal fun setLiveChannel(channel: LiveChannel) {
        liveChannel = channel
    }

    internal fun peekLiveChannel() = liveChannel

    internal fun getCurrentSongFlow() = currentSongFlow

    /** Ends the song if it is the one being sung. */
    private fun finishSong(iid: Long) {
        // Only a non-zero iid equal to the current song's timestamp clears it. iid 0, or another
        // song's iid, leaves the current song as it is.
        if (iid != 0L && currentSongFlow.value?.timestamp == iid) currentSongFlow.value = null
    }

    private fun releaseSong(iid: Long) = finishSong(iid)

    /** Counts the song for its singer. */
    private fun handleSongEnded(song: LiveSong) {
        // A singer with no count starts from 0, so their first song stores 1.
        stats()[song.uid] = (stats()[song.uid] ?: 0) + 1
    }

    private fun resetSing() = giveUpSing()

    private fun setConnected(connected: Boolean) {
        joined = connected
    }

    private val sessionScope get() = scope

    /**
     * A separate SessionMonitor instance from playbackTicker: this one is started and stopped
     * around entry, and the other is only stopped on disconnect.
     */
    private val sessionMonitorLazy = lazy { SessionMonitor(scope) }

    private fun sessionMonitor() = sessionMonitorLazy.value

    /**
     * The second SessionMonitor; onDisConnected stops it.
     */
    private val playbackTickerLazy = lazy { SessionMonitor(scope) }

    private fun playbackTicker() = playbackTickerLazy.value

    /** The audience is counted again on each of the room's heartbeats. */
    internal fun onHeartbeat() = refreshAudience()

    /** The user as the room knows it. */
    private val selfUser: RoomUser get() = currentRoom ?: RoomUser(ServerClock.getUserId())

    private fun RoomUser.userId(): Long = uid

    /** The entrance a user makes: its stage animation. */
    private fun entranceStyleOf(user: RoomUser): Int = user.stageBgAnimId

    private val entrancePrefs get() = EntrancePrefs(roomMsgSet)

    private val entrances = MutableSharedFlow<EntranceInfo>(extraBufferCapacity = 8)

    /** The entrances for the room's screen to show. */
    fun entranceFlow(): SharedFlow<EntranceInfo> = entrances

    private suspend fun showEntrance(entrance: EntranceInfo) = entrances.emit(entrance)

    /** Welcomes the user in the chat and tells the room of the user's car. */
    private fun broadcastEntrance(entrance: EntranceInfo) {
        // Without a current room nothing is sent. The welcome names the user, and the car message
        // is added only for a user who drives a car.
        val user = currentRoom ?: return
        songRepository.sendWelcomeMessage(mapOf(user.uid to user))
        if (!user.drivingCarId.isNullOrEmpty()) {
            songRepository.sendCarMessage(liveInfo.value, user, roomMsgSet.carEffect, user.drivingCarId)
        }
    }

    /** Tells the room's screens that the queue changed. */
    private fun syncRoomState() {
        // A fresh copy of the queue with a new version, so the state flow emits even for an
        // unchanged list.
        roomSongFlow.update { ListState(songQueue().toList(), System.nanoTime()) }
    }

    /** The user as the cache knows it or fetches it, else a user with only its id. */
    private suspend fun requireUser(cache: LiveUserCache, userId: Long): Track = cache.getUserOrFetch(userId) ?: RoomUser(userId)

    private fun isBlockedUser(userId: Long) = isBlocked(userId.toString())

    private fun isUserBlocked(userId: String?) = userId != null && isBlocked(userId)

    private fun peekIsBlockedUser(userId: Long) = isBlockedUser(userId)

    private fun getFlagB() = LiveSessionFacade.getFlagB()

    private fun getUserStore() = userCache

    private suspend fun fetchUserDataOf(cache: LiveUserCache, userId: Long) = cache.getUserOrFetch(userId)

    private fun getQueueApi() = liveDao

    private fun getEventReporter() = EventReporter

    /** How far the song's recording is behind the room's clock, in seconds. */
    private fun getTimeDifferenceValue(): Float = liveLogInfo().singTime.toFloat()

    /**
     * Buffers up to 4 notices; onNextSong emits SdkEvent.Notice here.
     */
    private val systemFlow = MutableSharedFlow<SdkEvent>(extraBufferCapacity = 4)

    /** The SDK's notices to the room's screens. */
    fun getSystemFlow(): MutableSharedFlow<SdkEvent> = systemFlow

    /** The user's record of the song being sung: where it is and whether it ended. */
    private val singRecordState = SingRecord()

    private fun singRecord() = singRecordState

    private fun getStatusRecord() = singRecordState

    /** Stops the song if it is the one being sung, and ends it as the current song. */
    private fun stopSingingSong(iid: Long) {
        // StopSingFunction runs only for the current song; finishSong then clears it.
        if (currentSongFlow.value?.timestamp == iid) StopSingFunction(this).invoke()
        finishSong(iid)
    }

    private fun isInitiator(role: RoleType) = role.isInitiator()

    private fun setMuted(mute: Boolean) = okeLive().setIsMute(mute)

    private fun setVoiceVolume(volume: Float) = okeLive().setRecordVolume(volume)

    private fun setVolume(volume: Float) = okeLive().setVolumeScale(volume)

    @JvmName("currentVolume")
    private fun getVolume(): Float = okeLive().volumeScale

    private fun setPlayMode(mode: Int) {
        // playMode lives in the companion, so it is shared by every instance.
        playMode = mode
    }

    private var tempo = 1f

    private fun setTempo(value: Float) {
        tempo = value
    }

    private fun getTempo(): Float = tempo

    @JvmName("currentKey")
    private fun getKey(): Int = okeLive().key

    private fun isOrgSongOpen(): Boolean = currentSongFlow.value?.isOrgSongOpen == true

    // == The rest of the room API ==
    override val songQueue: SongQueue get() = roomSongs

    /** The user as the cache holds it, with what the database keeps of it; the loading name else. */
    internal suspend fun updateUserInfo(uid: Long, info: UserCacheEntry?): Track = userCache.getUserOrDefault(uid, info)

    /** The room itself, as the sender of its system lines. */
    internal fun defaultUser(): Track = RoomUser(0L, context.getString(R.string.system_message))

    override val countFlow: Flow<Int> get() = observeCount()


    /**
     * Uses scope's dispatcher with a SupervisorJob of its own for the countdown.
     */
    private val specifyPromptLazy = lazy { LiveCountdownController(scope.coroutineContext + SupervisorJob(), context, this) }

    /** The countdown shown to the singer the host picked. */
    private fun specifyPrompt() = specifyPromptLazy.value

    override val states: StateFlow<SpecifySingViewState?> get() = specifyPrompt().states

    override fun dispatch(action: LiveAction) = specifyPrompt().dispatch(action)

    override val lmStateFlow: StateFlow<LmState>? get() = audioPlayer?.stateFlow

    /**
     * Reads from the sound manager and writes through applyVolume, which also updates the engine's
     * listener volume.
     */
    override var volume2: Float
        get() = audioDelegate.volume2
        set(value) = applyVolume(value)

    override suspend fun getUser(id: Long): UserProfile = userCache.getUserOrFetch(id) ?: RoomUser(id)

    /** Puts the song right after the one being sung, with no boost. */
    override fun pinSong(iid: Long) = moveSong(iid, 1)

    /** Ends the current song. */
    override fun skipSong() {
        // Passes the current song's own timestamp, the one case in which topSong acts.
        currentSongFlow.value?.let { topSong(it.timestamp) }
    }

    /** Gives up the song the user was picked for. */
    override fun pause() = giveUpSing()

    /** Starts the song the user was picked for. */
    override fun resume() = okeLive().startSing()

    /** Asks to join the singer of the song. */
    override suspend fun requestSong(target: LiveSong) = okeLive().reqLm(target.timestamp)

    override suspend fun sendDanmaku(text: String) = sendText(text)

    override fun setHd(hd: Boolean) = okeLive().setHighDefinition(hd)

    override fun showUser(userId: Long) {
        eventsFlow.tryEmit(LiveEvent.UserRefEvent(userId))
    }

    /** The room's system text. */
    override suspend fun fetchText(): String = liveInfo.value.systemMsg.orEmpty()

    /** The public chat, newest line first, each with its sender and whether the sender sings now. */
    override fun publicChat(scope: CoroutineScope): Flow<PagingData<LivePublicChatMsgItem>> =
        createPagerFlow { liveDao.chatPagingSource(roomId) }.map { page ->
            val singers = currentSongFlow.value?.singerIds.orEmpty()
            // The singer ids are read when each page arrives, so a later change of singers does
            // not redraw pages already shown.
            page.map { entry -> buildAudience(this, entry, singers) }
        }.cachedIn(scope)

    /** The members who boosted the song. */
    override fun priorityList(iid: Long, isVideo: Boolean): Flow<PagingData<Track>> =
        MappedFlow(createPagerFlow { liveDao.memberPagingSource(iid, false) }, this)
            .map { page -> page.map { it as Track } }

    private val playing = MutableStateFlow(false)

    override fun isPlaying(): Boolean = playing.value

    /** Plays a file through the SDK's player. */
    override fun playFile(path: String) {
        // The file is set as the lead song with mode 0 and started on the engine's player; playing
        // then reports true.
        okeLive().setLeadSongFilePath(path, 0)
        okeLive().startOkePlayer(path, ChannelStrategy.Default, null, 0f)
        playing.value = true
    }

    override fun setLooping(b: Boolean) {
        looping = b
    }

    private var looping = false

    /**
     * Muting sets the accompaniment to 0, and unmuting sets it to full volume 1, not to the
     * previous level.
     */
    override fun setAccompanimentMuted(b: Boolean) = okeLive().setAcommpanyVolume(if (b) 0f else 1f)

    private fun memberRepository() = memberRepository

    @JvmName("memberRepositoryOf")
    private fun getMemberRepository() = memberRepository

    private fun memberCachePolicy() = memberRepository

    /** Members entering and leaving change the audience. */
    private fun syncMembers() = refreshAudience()

    private fun getBlockedUsers(): MutableSet<String> = lazyBlockedUsers.value

    /**
     * A new RoomArgs for the current roomId on each read.
     */
    private val room: RoomArgs get() = RoomArgs(roomId)

    /** No user, or no room, to speak in. */
    private fun RoomUser?.invalid(): Boolean = this == null || invalid(room)

    private fun roomKey(): String = roomId.toString()

    private val roomServiceLazy = lazy { RoomService() }

    private fun roomService() = roomServiceLazy.value

    /** The room as the engine is in it: whether it has entered, and the records it saved. */
    private inner class RoomService {
        /**
         * Records are kept only in memory, keyed by key and type, so a second save with the same
         * pair replaces the first.
         */
        private val records = HashMap<Pair<String, Int>, RoomRecord>()

        suspend fun awaitReady() {
            // Suspends until the state is Entered, and returns at once if it already is.
            connectionState.first { it == ConnectionState.Entered }
        }

        fun exitRoom(id: Long) {
            LiveLog.info("exitRoom $id")
            // Exits only an engine that exists; the id is only logged.
            if (lazyLive.isInitialized()) okeLive().exit()
        }

        /**
         * A missing record comes back with begin and end set to 0.
         */
        fun fetchRecord(roomId: Int, key: String, type: Int): RoomRecord =
            records[key to type] ?: RoomRecord(roomId, key, 0, 0, type)

        fun saveRecord(record: RoomRecord) {
            records[record.key to record.type] = record
        }
    }

    private fun stopPublishing() = okeLive().stopSing()

    /** The SDK's stream player: destroying it stops listening to it. */
    private fun streamPlayer() = object {
        // All destroy does is detach the engine's player listener.
        fun destroy() = okeLive().setOkePlayerListener(null)
    }

    private fun messageCenter() = this

    /** What the room counted while the user was in it: the songs each member sang. */
    private val songStats = HashMap<Long, Int>()

    private fun stats() = songStats

    /** Queues a block to run after those queued before it. */
    private fun enqueue(block: suspend CoroutineScope.() -> Unit) {
        // trySend does not suspend, so this can be called from code that is not suspending; the
        // block runs later on the task loop.
        eventChannel.trySend(block)
    }

    /** The room's users as the engine looks them up: from the user cache, else from the backend. */
    internal val roomRepository: LiveUserCache get() = userCache

    internal fun peekRoomRepository(): LiveUserCache = userCache

    internal suspend fun findRoomUser(cache: LiveUserCache, userId: Long?): RoomUser? = cache.findRoomUser(userId)

    private fun liveLogInfo(): LiveLogInfo = liveLogInfoLazy.value

    /** The last time each car prompt was shown (0: the song car, 1: the dance car). */
    private val carTimes = HashMap<Int, CarTime>()

    private class CarTime(val time: Long, val interval: Long)

    private fun getCarTimeInfo(sdk: OkeLiveSdk, kind: Int): CarTime? = sdk.carTimes[kind]

    private fun sendCarTimeEvent(sdk: OkeLiveSdk, kind: Int, time: Long, interval: Long) {
        sdk.carTimes[kind] = CarTime(time, interval)
    }

    private val carAnims = MutableSharedFlow<CarAnim>(extraBufferCapacity = 8)

    /** The car animations for the stage to play. */
    fun carAnimFlow(): MutableSharedFlow<CarAnim> = carAnims

    internal suspend fun animateCar(message: Message) = sendCarAnim(message)

    private fun peekCurrentSongInfo(): LiveLogInfo = liveLogInfo()

    private suspend fun CoroutineScope.observeMsgSet(type: Int) = with(ObserveMsgSet(type, this@OkeLiveSdk)) { invoke() }

    private suspend fun CoroutineScope.syncPriorityUsers(songs: Array<out QueueSong>?) =
        with(SyncPriorityUsers(songs, this@OkeLiveSdk)) { invoke() }

    /**
     * The caller's context is added after dispatchContext, so a dispatcher passed in, such as
     * Dispatchers.IO, replaces scope's Main for that coroutine.
     */
    private fun launchInScope(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        return scope.launch(dispatchContext + context, start, block)
    }

    private fun songQueue() = roomSongs

    /** Publishes the queue as it stands. */
    private fun onQueueChanged() {
        songsState.value = songQueue().toList()
    }

    /** The room's members, the user included. */
    private val audience get() = liveDao.userIds()

    private fun refreshAudience() {
        // Runs in the guarded queue: the count becomes the number of member ids, and the list
        // version is bumped.
        runGuarded {
            viewerCountFlow().update { audience.size }
            roomSongFlow.update { current -> current.copy(version = System.nanoTime()) }
        }
    }

    private fun scheduleFlush(delay: Long = 7500L) {
        launchInScope {
            flushPendingMessages(delay)
        }
    }

    /**
     * Tears down in order: messages, held items, members, the video player, the worker and, if it
     * was created, the engine (stop singing, silence, exit, release). scope.cancel() comes last.
     * Since this block itself runs on the task loop inside scope, the loop ends with it, and
     * guarded blocks queued later are not run.
     */
    override fun closeRoom() {
        runGuarded {
            messageCenter().reset()
            pendingMessages.clear()
            memberRepository.clearRoom(room.roomId())
            youTubeManager?.destroy()
            youTubeManager = null
            roomWorker().stop()
            // The live engine is only torn down if it was ever created.
            if (lazyLive.isInitialized()) {
                stopPublishing()
                okeLive().setListenerVolume(0f)
                okeLive().exit()
                okeLive().release()
            }
            streamPlayer().destroy()
            scope.cancel()
        }
    }

    // Hands the block to the task channel, blocking until it is accepted.
    private fun runGuarded(block: suspend CoroutineScope.() -> Unit) {
        // runBlocking waits only until the channel takes the block. The block runs afterwards on
        // the task loop, so code after a runGuarded call does not see its effects yet. A failed
        // send is logged and the block is dropped.
        runBlocking {
            try {
                taskChannel.send(block)
            } catch (e: Exception) {
                Logger.error(e) { "failed to queue task" }
            }
        }
    }

    private suspend fun loadRecord(
        sdk: OkeLiveSdk,
        type: Int,
    ): RoomRecord {
        // Reads the in-memory record for this room and type, or a zero record.
        return sdk.roomService().fetchRecord(sdk.roomId, sdk.roomKey(), type)
    }

    private suspend fun saveRecord(
        sdk: OkeLiveSdk,
        type: Int,
        begin: Long,
        end: Long,
    ) {
        sdk.roomService().saveRecord(RoomRecord(sdk.roomId, sdk.roomKey(), begin, end, type))
    }

    /**
     * Detaches the headset listener, evicts the current song's cached media, clears counts and
     * releases every player and session, then exits the room. closeRoom, called inside this block,
     * queues its own guarded block, which runs only after this one ends.
     */
    internal fun shutdown(id: Long = roomId.toLong()) {
        runGuarded {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            val current = currentSongFlow().value
            SongCache.evict(current?.mediaPath)
            stats().clear()
            audioPlayer?.release()
            audioPlayer = null
            sessionFlow.value = null
            audioEngine?.shutdown()
            audioEngine = null
            audioController?.release()
            audioController = null
            effectPlayer?.release()
            effectPlayer = null
            youTubeManager?.destroy()
            youTubeManager = null
            fallbackPlayer?.stop()
            fallbackPlayer = null
            currentSongFlow().update { null }
            roomService().exitRoom(id)
            closeRoom()
        }
    }

    private fun defaultMark(): Byte {
        return -1
    }

    private fun blockedUsers(): Set<String> {
        return lazyBlockedUsers.value
    }

    private fun invalid(room: RoomArgs): Boolean {
        return room == invalidRoom
    }

    /**
     * The first call creates the engine, with this object as its listener.
     */
    private fun okeLive(): OkeLive {
        return lazyLive.value
    }

    override fun playEffect(item: SoundEffect) {
        effectPlayer?.play(item)
    }

    override fun isBlocked(userId: String): Boolean {
        // Looks the string id up in the set filled by updateBlockState and submitList.
        return userId in blockedUsers()
    }

    override suspend fun findMember(id: Long): Member? {
        return memberRepository.find(id)
    }

    override fun deleteSong(iid: Long) {
        okeLive().delSong(iid)
    }

    /**
     * Built on each read: the local user counts as host when getLiveUser ranks them as owner or
     * manager.
     */
    override val config: LiveConfig
        get() = LiveConfig(isHost = getLiveUser(ServerClock.getUserId().toString()).isOwnerOrManager)

    override fun stopEffects() {
        effectPlayer?.stop()
    }



    // Room state
    internal var roomId = 0

    /**
     * Listeners are asked in order by the JSON, private-chat and song dispatchers.
     */
    private val listeners by lazy(ListenerSetFactory)

    /**
     * Items, rewards and notices emitted here reach the screens through payloads.
     */
    private val eventSource = StateFlowFactory()

    override val payloads: SharedFlow<PayloadKind> = eventSource.asSharedFlow()

    internal val roomMsgSet by lazy(DefaultFlagsFactory)

    /**
     * Starts as Exited. leaveRoom sets Exiting, onEnterSuccess sets Entered and onDeleteUser sets
     * Kicked; onDisConnected then maps these to the final state.
     */
    override val connectionState = MutableStateFlow(ConnectionState.Exited)

    /**
     * Starts as Closed. join, onResult and updateRoomExtras change it, and status exposes it.
     */
    private val _roomEvent = MutableStateFlow<RoomEvent>(RoomEvent.Closed)

    // When the connection state last changed, in milliseconds.
    private var stateChangedAt = 0L

    /**
     * Returned by isMicEnabled; it starts as false.
     */
    private var micEnabled = false

    // Volume
    private val audioDelegate: SoundPlayer get() = soundManager

    override val volume: Float get() = audioDelegate.volume2

    override suspend fun getMicVolume(): Float = audioDelegate.getMicVolume()

    override suspend fun getSystemVolume(): Float = audioDelegate.getSystemVolume()

    override suspend fun setMicVolume(volume: Float) = audioDelegate.setMicVolume(volume)

    override suspend fun setSystemVolume(volume: Float) = audioDelegate.setSystemVolume(volume)

    // Room data
    private val userStore: LiveUserStore by lazy { LiveUserStore(userCache) }

    /**
     * The room's heat: curRoomExp converted to an Int on each info change.
     */
    private val heat: Flow<Int> = liveInfoFlow.map { it.curRoomExp.toInt() }

    /**
     * No buffer, so emit suspends until every collector has taken the event.
     */
    private val _playerEvent = MutableSharedFlow<MtvPlayerEvent>()

    private val playerEvents: SharedFlow<MtvPlayerEvent> = _playerEvent.asSharedFlow()

    // == Audio Player Events ==
    override fun applyResource(resource: ResourceMarker) {
        launch { soundManager.playResource(resource) }
    }

    override fun reset() {
        launchInScope {
            _playerEvent.emit(MtvPlayerEvent.Empty)
        }
    }

    fun isJoined(): Boolean {
        return joined
    }

    override fun moveSong(iid: Long, index: Long) {
        okeLive().moveSong(iid, index)
    }

    override fun getLevelInfoByIcon(levelIcon: String): LevelItem {
        // Returns the first level whose icon matches, in the order of the config map's values.
        return this.level?.getConfigMap()?.values?.firstOrNull {
            it.icon == levelIcon
        } ?: LevelItem.empty()
    }

    override fun observeUser(scope: CoroutineScope, userId: Long) {
        userStore.load(userId, scope)
    }

    override fun stopSing() {
        okeLive().stopSing()
    }

    override fun stopBgMusic() {
        audioController?.stop()
    }

    override fun setLeadSongPath(path: String) {
        okeLive().setLeadSongFilePath(path, 3)
    }

    override fun submitList(list: List<String>) {
        getBlockedUsers().addAll(list)
    }

    override fun refresh() {
        audioPlayer?.reset()
    }

    override fun setLiveSysVolume(volume: Float) {
        okeLive().setSysVolume(volume)
    }

    fun getCurrentUserState(): LiveUserState {
        // With no current room, an empty id is looked up.
        return getLiveUser(currentRoom?.userId.orEmpty())
    }

    override fun giveUpSing() {
        okeLive().giveupSing()
    }

    override fun getMessageChannel(): MessageChannel {
        return messageChannel()
    }

    override val heartValue: Flow<Int>
        get() {
        return heat
    }

    override val onlineCount: Flow<Int>
        get() {
        return viewerCountFlow()
    }

    override fun getSessionState(): StateFlow<SessionState>? {
        return audioPlayer?.stateFlow
    }

    override fun getPlayerEvents(): SharedFlow<MtvPlayerEvent> {
        return playerEvents
    }

    override fun getBgMusicState(): StateFlow<BgMusicState>? {
        return audioController?.state
    }

    override fun setBgMusicList(list: List<MusicItem>) {
        audioController?.setPlaylist(list)
    }

    override fun isMicEnabled(): Boolean {
        return micEnabled
    }

    override fun isFollowing(userId: String): Flow<Boolean> {
        return userStore.followState(IdUtils.parseId(userId))
    }

    override fun songRank(iid: Long): Flow<Int> {
        return songRepository().observeVotes(iid)
    }

    override suspend fun updateUser(id: Long, data: UserRequest): UserProfile {
        return userStore.update(id, data)
    }

    override fun getVideoPlayer(): VideoPlayer? {
        return youTubeManager?.getVideoPlayer()
    }

    // == Room Lifecycle ==
    override fun join() {
        // Runs in the guarded queue. It builds the local RoomUser from liveInfo, records the join
        // time, prepares the queue, points the engine at the room's URL and enters.
        runGuarded {
            val liveInfo = liveInfo.value
            peekCurrentSongInfo().inTime = System.currentTimeMillis()
            // True when the room in liveInfo equals roomId as it stands before setMode runs below.
            val isKicked = roomId == liveInfo.roomId
            _roomEvent.update { RoomEvent.Closed }

            // The avatar is looked up by the user id as a string, and peekRoomTimestamp also
            // returns the user id.
            val userAvatar = AvatarManager.getInstance().getAvatarUrl(peekRoomKey())
            val userId = peekRoomTimestamp()
            val settingsLevel = AiQaSettings.currentLevel()
            val settingsLevelName = AiQaSettings.currentLevelName()
            val userName = liveInfo.userName
            val gender = liveInfo.userGender
            val level = liveInfo.curRoomLevel
            val title = liveInfo.title2
            val description = liveInfo.description2
            val status = liveInfo.status
            val carName = liveInfo.carInfo?.name
            val carEffect = liveInfo.carInfo?.effect
            val carIcon = liveInfo.carInfo?.icon
            val carId = liveInfo.userCarId
            val decorateFrame = liveInfo.decorateFrame
            val decorateBadge = liveInfo.decorateBadge

            val user = RoomUser(
                userId, userName, userAvatar, gender, level, settingsLevel, settingsLevelName, title, status,
                description, carName, carIcon, carEffect, carId, decorateFrame, decorateBadge
            )
            // currentRoom is set before entering, so from here on sendText, gifts and entrance
            // messages have a user.
            currentRoom = user

            setMode(liveInfo.roomId)

            if (isKicked) {
                _roomEvent.update { RoomEvent.Kicked }
            } else {
                // Runs only when not kicked. roomId is read after setMode, so these calls use
                // the room id as it stands after the mode change.
                val songs = songRepository()
                songs.prepare(roomId)
                songs.loadQueue(roomId)
                songs.loadHistory(roomId)
                songs.sync()

                // The cache keeps user info for the duration the room configures.
                peekRoomRepository().updateCacheDuration(liveInfo.uInfoCacheDur)

                peekStateStore().sendSystemMessage(liveInfo)
            }

            // Leaves any room the engine is in before pointing it at the new URL.
            okeLive().exit()
            // Closed is set again after okeLive().exit(), which replaces any Kicked value set
            // above.
            _roomEvent.update { RoomEvent.Closed }

            okeLive().apply {
                // The user's JSON is sent as UTF-8 bytes with the enter call; a null JSON sends no
                // data.
                val data = user.toJsonSafely()?.toByteArray(Charsets.UTF_8)
                setUrl(liveInfo.wsUrl)
                setHeartbeatTime(liveInfo.heartbeatTime)
                setKStartBufTime(liveInfo.startBufTime)
                // A non-zero result from enter marks the room event Muted. Success is reported
                // later, through onEnterSuccess.
                if (enterRoom(liveInfo.roomId, peekRoomTimestamp(), data) != 0) {
                    _roomEvent.update { RoomEvent.Muted }
                }
            }
        }
    }


    /**
     * Static entry points for code without an instance. Each one forwards to instance, and returns
     * a default (false, 0, MemberRole.Default or LevelItem.default()) while there is none.
     */
    companion object : LiveRoomApi2{

        private var playMode = 0

        /**
         * Volatile, so a thread that reads it outside the lock sees the latest instance.
         */
        @Volatile
        internal var instance: OkeLiveSdk? = null

        // number of initialize/acquire calls holding the instance
        internal var refCount = 0

        /**
         * The first call creates the instance and starts its loop; later calls return it and
         * ignore liveContext. Each call adds one to refCount.
         */
        fun initialize(liveContext: LiveContext): LiveRoomApi {
            val sdk: OkeLiveSdk
            synchronized("OkeLiveSdk") {
                sdk = instance ?: OkeLiveSdk(liveContext).also {
                    instance = it
                    it.launchStartup()
                }
                ++refCount
            }
            return sdk
        }

        /**
         * Throws IllegalStateException when initialize has not run.
         */
        fun acquire(): LiveRoomApi {
            val sdk: OkeLiveSdk
            synchronized("OkeLiveSdk") {
                sdk = checkNotNull(instance) { "no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first" }
                ++refCount
            }
            return sdk
        }

        /**
         * Runs ForceReleaseSdkAction on IO in GlobalScope, outside the instance's scope, so it
         * still runs after closeRoom cancels that scope.
         */
        private fun refreshCacheInstance(force: Boolean){
            GlobalScope.launch(Dispatchers.IO) {
                ForceReleaseSdkAction(force).invoke()
            }
        }


        override fun isMuted(userId: String): Boolean {
            return instance?.isMuted(userId) ?: false
        }

        fun getCurrentUser(): UserRole {
            return  instance?.getCurrentUserState() ?: UserRole.MemberRole.Default

        }

        override fun isSelfOnMic(): Boolean {
            return instance?.isSelfOnMic()?: false
        }

        fun getUserIndex(uid: Long): Int {
            return instance?.getUserIndex(uid)?: 0
        }

        override fun getLiveUser(usrId: String): UserRole {
            return instance?.getLiveUser(usrId) ?: UserRole.MemberRole.Default
        }

        override fun getRoomId(): Int {
            return instance?.getRoomId()?:0
        }

        override fun updateBlockState(userId: String, addOrDel: Boolean) {
            instance?.updateBlockState(userId, addOrDel)
        }
        override fun getLevelInfo(level: Int): LevelItem {
            return instance?.getLevelInfo(level) ?: LevelItem.default()
        }

        override fun getLevelInfoByIcon(levelIcon: String): LevelItem =
            instance?.getLevelInfoByIcon(levelIcon) ?: LevelItem.default()

        override fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            instance?.sendLiveMsg(msg, flag, *tgtIds)
        }
    }

    private var muted = false

    private var mixEnabled = false

    private var audioCache = 0f

    /**
     * The same object as audioController when set by controller creation or setAudioSink; the
     * background-music callbacks use it.
     */
    private var playerAudio: LiveBgMusicPlayer? = null

    private val queryFlow: MutableStateFlow<String> = MutableStateFlow("")

    private val songSubmitted: SharedFlow<GiftEvent> = EventFlowFactory()

    override suspend fun checkPermission(id: Long): Boolean {
        val checkPermission = userCache.existsUsers(id)
        return  checkPermission
    }

    override fun removeItem(id: String) {
        playerAudio?.stopBGM(id)
    }

    override fun addListener(listener: LiveEventSource.LiveEventListener) {
        listeners.add(listener)
    }

    suspend fun refreshRoom() {
        return audioDelegate.releaseAll()
    }

    override fun removeListener(listener: LiveEventSource.LiveEventListener) {
        listeners.remove(listener)
    }

    override fun onBgMusicChangedEnd(aBgId: String?) {
        playerAudio?.onBgMusicChangedEnd(aBgId ?: return)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? {
        return playerAudio?.onGetBgMusicFileNameCallBack(aBgId ?: return null)
    }

    /**
     * A song that cannot be resolved gives null. Others are mapped to a queue item, and the
     * mediator picks the file name.
     */
    override fun onGetSongFileName(aSong: QueueSong?): String? {
        val song = aSong?.asRoomSong()?.let { LiveSongMapper.toQueueItem(it) }
        return if (song != null) {
            mediator.resolveFileName(song)
        } else null
    }

    override fun onPlayAmbientEnd(atId: Int) {
        playerAudio?.setVolume(atId)
    }

    override fun onPlayAmbientToneCallBack(atId: Int): String? {
        return playerAudio?.getBgFileName(atId)
    }

    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        // Only state 5 is reported, with the current song's URL (null without a song) and the
        // player's volumes, tempo, key and original-song flag.
        if (5 == aState) {
            val song = currentSongFlow().value
            PlaybackReporter.report(
                song?.url,
                getVoiceVolume(),
                getTempo(),
                getVolume(),
                getKey(),
                isOrgSongOpen()
            )
        }
    }

    override fun onUpdateCacheUserInfo(users: LongArray?) {
        users ?: return
        // Clears both the memory cache and the disk cache for the listed users; a null list does
        // nothing.
        launchInScope {
            userCache.clearCache(*users, disk = true)
        }
    }

    override fun playItem(id: String?, force: Boolean) {
        playerAudio?.playBGM(id ?: return, force)
    }

    override fun setLevelCfg(cfg: LevelCfg) {
        level = cfg
    }

    /**
     * Counted for this room, the family identity and the current query, and read fresh on each
     * access.
     */
    override val countMap: CountMap<Int, StatsValue> get() {
        return liveDao.getCounts(getRoomId(), getFamilyIdentity(), queryFlow.value)
    }

    override fun getLevelInfo(level: Int): LevelItem {
        return this.level?.getConfig(level) ?: LevelItem.default()
    }

    override fun findSong(iid: Long): LiveSong? {
       return songQueue().findByKey(iid)
    }

    override val status: StateFlow<RoomEvent> = _roomEvent.asStateFlow()

    override suspend fun kickUser(userId: Long): Boolean {
        // Returns true as soon as the request is handed to the engine.
        okeLive().deleteUser(userId)
        return true
    }

    override fun leaveRoom() {
        // Exiting lets onDisConnected turn the disconnect into Exited instead of Disconnected.
        connectionState.update { ConnectionState.Exiting }
        roomService().exitRoom(roomId.toLong())
    }

    override fun release(force: Boolean) {
        // Hands the work to the companion's GlobalScope job.
        refreshCacheInstance(force)
    }

    override fun setMute(muted: Boolean) {
        this.muted = muted
    }

    override fun observeEvents(): SharedFlow<GiftEvent> {
        return songSubmitted
    }

    /**
     * Blocked users cannot add songs. chorusCount is 0 for normal songs or in rooms without
     * chorus, and the room's chorus maximum otherwise. The flag is 1 for a song that is not a
     * chorus, has no video and plays in a room with the mic on, and 0 otherwise; multiplying by 3
     * sends 3 or 0. A normal audio song with the mic on sends count 0 and flag 3, while a chorus
     * song with a maximum of 4 sends count 4 and flag 0.
     */
    override fun addSong(info: SongLive) {
        launch {
            if (cannotOrderSong(selfRoomUser())) {
                return@launch
            }
            val song = RoomSong(selfRoomUser(), info, info.singType, info.micType, info.duration.toFloat(), null)
            // A song that cannot be turned into JSON is not added.
            val json = song.toJsonSafely() ?: return@launch
            val bytes = json.toByteArray()
            // chorus songs carry the chorus count, solo songs may carry the play flag (3)
            val chorusCount: Byte = if (song.singType == SongMode.Normal || !livePay().isChorusSupported()) 0 else livePay().getChorusMaxCount()
            val playFlag: Byte = if (song.singType == SongMode.Chorus || song.hasVideo() || !livePay().isMicrophoneOn()) {
                0x0
            } else {
                0x1
            }
            // songCode() passes the room's current level with the song.
            okeLive()
                .addSong2(bytes, songCode(), chorusCount, (playFlag * 0x3).toByte())
            logManager.log(LogCategory.Live.Song.ADD) { "room ${getRoomId()} add song $song" }
        }
    }

    fun setMixEnabled(enabled: Boolean) {
        mixEnabled = enabled
    }

    fun setAudioCache(cache: Float) {
        audioCache = cache
    }

    fun exitSession() {
        // Exits in a coroutine on scope, so it does nothing once scope is cancelled.
        launchInScope {
            okeLive().exit()
        }
    }

    fun setMode(value: Int) {
        // Stores the room id that other code reads as roomId; it starts at 0, join sets it from
        // liveInfo, and nothing reconnects here.
        roomId = value
    }
}
