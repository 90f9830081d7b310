package com.app.hero.ui.page.live.utils

import audio.AudioSettings
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.Snapshot
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelInfo
import com.app.hero.ui.page.live.utils.LiveRoomSession
import com.app.hero.ui.page.live.LiveUiState
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import config.ApiUrls
import coroutine.ScopeOwner
import coroutine.SdkScope
import java.util.LinkedHashMap
import java.util.Vector
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.i_2
import kotlinx.coroutines.flow.map
import log.LiveLog
import player.LivePlayer
import com.app.hero.model.UserProfile

class OkeLiveSdk private constructor(private val delegate: LiveContext) :
    RoomSongStats(), LiveRoomApi, LiveContext, VolumeControl, ScopeOwner, KAudio.HeadSetStateListener,
    OkePlayerEventListener {
    private var audioController: LiveBgMusicPlayer? = null
    private var livePlayer: LivePlayer? = null
    private var eventsFirstTime = false
    private var liveState = 0
    private var headsetPlugged = false
    private var lastVolume = 0f
    private var liveSession: LiveRoomSession? = null
    private var youTubeManager: YouTubeManager? = null
    private var linkSession: LiveLinkSession? = null
    private var level: LevelCfg? = null

    private val roomSoundManager: SoundManager = delegate.soundManager

    init {
        // Registers this instance as the companion's ActiveSession and sets instanceState to 1, so
        // a later construction replaces it. The lock is an interned string literal, so it contends
        // with any other block that locks on the same literal.
        synchronized("OkeLiveSdk") {
            ActiveSession = this
            instanceState = 1
        }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the other room coroutines, and all of
     * them start on the main thread.
     */
    private val sdkScope = SdkScope(SupervisorJob() + Dispatchers.Main)

    // Blocks queued here are run one after another by launchStartup()
    private val eventChannel: Channel<suspend CoroutineScope.() -> Unit> = Channel(Channel.BUFFERED)

    private val emptySender = MessageSender(0L)

    /**
     * OkeLive is created on first access, not during construction, and receives this instance.
     */
    private val lazyHelper: Lazy<OkeLive> = lazy { OkeLive.createOkeLive(this, context) }

    private var currentSender = emptySender

    private val songIndex by lazy { SongIndex<Long, RoomSong>() }

    private val users = LinkedHashMap<Long, UserInfo>()

    override val playback by lazy { LivePlayback() }

    private val currentSongFlow by lazy { MutableStateFlow(RoomCurrentSong()) }

    private val playerStatusFlow by lazy { MutableStateFlow(PlayerStatus()) }

    override val audioSettings by lazy { AudioSettings() }

    private val _live = MutableStateFlow(Live.create(0))

    private val controller by lazy { LiveRoomController(sdkScope.coroutineContext, context, this) }

    /**
     * With no replay, events emitted while nothing is collecting are lost.
     */
    private val roomEventFlow by lazy { MutableSharedFlow<RoomEvent>() }

    private val roomNoticeFlow by lazy { MutableSharedFlow<RoomNotice>() }

    override val liveDao by lazy { LiveDao() }

    private val messageQueue by lazy { MessageQueue() }

    private val _uiState = MutableStateFlow(LiveUiState())

    private val levelCache by lazy { LinkedHashMap<Int, LevelInfo>() }

    private val tipText = MutableStateFlow<String?>(null)

    private val errorFlow = MutableSharedFlow<Throwable>()

    private val strings = LiveStrings(context.resources)

    private val liveHandle = LiveHandle(playback, sdkScope, audioSettings, context.resources)

    private val songsState = MutableStateFlow(Snapshot(songIndex))

    private val systemSender by lazy { MessageSender(0L, context.getString(R.string.system_message)) }

    private val message2 = Vector<PendingEvent>()

    private val errors: SharedFlow<Throwable> = errorFlow.asSharedFlow()
    private val uiState: StateFlow<LiveUiState> = _uiState.asStateFlow()
    private val currentSong: StateFlow<LiveCurrentSong> = currentSongFlow.asStateFlow()
    private val playerStatus: StateFlow<PlayerStatus> = playerStatusFlow.asStateFlow()
    private val live: StateFlow<Live> = _live.asStateFlow()
    private val songList: Flow<List<LiveSong>> = songsState.asStateFlow()
    private val songCount: Flow<Int> = songs.map { it.size }
    private val micLevelFlow: Flow<Int> = i_2.V(audioSettings.micLevel(), 750L)
    private val musicLevelFlow: Flow<Int> = i_2.V(audioSettings.musicLevel(), 750L)
    private val roomEvents: SharedFlow<RoomEvent> = roomEventFlow.asSharedFlow()
    private val roomNotices: SharedFlow<RoomNotice> = roomNoticeFlow.asSharedFlow()

    var recordVolume: Float by okeLive
    var reverbGain: Float by okeLive
    var key: Int by okeLive
    var eq: Float by okeLive
    var amationVolume: Float by okeLive
    var phoneMonitorOn: Boolean by okeLive
    val highDefinition: Boolean by okeLive
    var volumeScale: Float by okeLive
    var useLeadSong: Boolean by okeLive
    var leadSongVolume: Float by okeLive
    var leadSongPublic: Boolean by okeLive

    /**
     * tryEmit never suspends. With the flow's default zero buffer, an error that cannot be handed
     * over at once is dropped.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> errorFlow.tryEmit(throwable) }

    private val levelIconCache by lazy { LinkedHashMap<String, LevelInfo>() }

    private fun buildGiftMessage(roomUser: UserInfo): UserProfile? {
        val msgCfg = getLevelInfo(roomUser.getLevel())
        // A profile is built only when isValid is false, the count is positive and the code is
        // non-empty. Otherwise this returns null.
        return if (!msgCfg.isValid && msgCfg.getCount() > 0 && msgCfg.getCode().length > 0) {
            UserProfile(roomUser.userName, roomUser.userAvatar, msgCfg.voice, msgCfg.code)
        } else null
    }

    /**
     * The consumer loop is started before the setup block is queued. Because the channel is
     * buffered, enqueue does not have to wait for the loop. Blocks run one at a time in send
     * order, so this setup finishes before any block queued after it starts.
     */
    private fun launchStartup() {
        launchInScope {
            for (event in eventChannel) {
                event(this)
            }
        }
        enqueue {
            controller.stopAll()
            soundManager.setupLoadListener(sdkScope)
            liveDao.setPlayMode(liveHandle)
            liveDao.setSong(okeLive)
        }
        observeMessageTypes()
    }

    private fun observeMessageTypes() {
        // Message types observed for the room
        val types = arrayOf(0, 1, 2, 3, 100, 101)

        // Each type gets its own coroutine, so the six observers run concurrently rather than in
        // array order.
        for (type in types) {
            launchInScope { observeMsgSet(type) }
        }
    }

    /**
     * Handle AI_QA message
     */
    private fun handleAiQaMessage(message: ChatMessage) {
        // When ApiUrls.isEnabled() is false, the message is only logged and then dropped.
        if (ApiUrls.isEnabled()) {
            launchInScope(context = Dispatchers.IO) {
                // If the sender id is null, the item is recorded under id 0.
                liveDao.addItem(GiftEvent(message.getSendUserId()?.toLong() ?: 0L, message.getContent()))
            }
        } else {
            LiveLog.i("AI_QA message received but KtvRoomAnswerWebViewMode is disabled")
        }
    }

    companion object {
        private var ActiveSession: OkeLiveSdk? = null
        private var instanceState = 0
    }
}
