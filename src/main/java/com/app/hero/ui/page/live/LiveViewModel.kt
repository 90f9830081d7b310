/*
 * Runs one live room screen by connecting its screens to the room engine held in okeLive. The init
 * block fetches the room's info and starts long-lived collectors for commands, messages, toasts,
 * play progress, stage backgrounds and payloads. updateRoomState passes the fetched info through
 * policy, password, VIP and payment gates, and raises a gate event on localEventFlow; enterRoom
 * runs only when no gate applies. Screens send LiveEvents and RoomActions, which dispatch turns
 * into LiveIntents for handleIntent, and they read LiveState and LiveViewState, which share the
 * position, duration and background flows.
 */
package com.app.hero.ui.page.live

import analytics.Analytics
import analytics.LogManager
import analytics.put
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.ApiException
import com.app.hero.model.HotUser
import com.app.hero.model.RoomMode
import com.app.hero.model.SongItem
import com.app.hero.model.UserProfile
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.OkeLive
import com.app.hero.ui.page.live.utils.RoomEvent
import db.LiveDao
import dialog.DialogConfig
import fj.IoDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.combine
import com.app.hero.ui.page.live.utils.LiveReward
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import log.AppLog
import mvi.MviViewModel
import mvi.mutableState
import paging.PagedItems
import prefs.AppPreferences
import settings.RoomSettings
import util.LiveConfig

/**
 * 直播间 ViewModel.
 */
class LiveViewModel(
    private val okeLive: OkeLive,
    private val repository: LiveRepository,
    private val logManager: LogManager,
    savedStateHandle: SavedStateHandle,
    private val liveDao: LiveDao,
) : MviViewModel<LiveState, LiveIntent, LiveEffect>(), LifecycleEventObserver {

    /**
     * The progress-polling loop for the current song; a new song id cancels and replaces it, and
     * so does the ClearCompleteJob intent.
     */
    private var completeJob: Job? = null

    /**
     * Pending toast texts in arrival order. Message collectors and level-up actions add to it from
     * separate coroutines, so every access holds its lock.
     */
    private val toastQueue by lazy { mutableListOf<String>() }
    /**
     * The toast now showing, or null when none is.
     */
    private val toastFlow = MutableStateFlow<LiveToast?>(null)
    /**
     * Snapshots of okeLive's playback position and duration, refreshed by syncProgress; LiveState
     * and LiveViewState expose these same flows.
     */
    private val positionFlow = MutableStateFlow(0f)
    private val durationFlow = MutableStateFlow(0f)
    /** The song the user last played, while its payments are asked for. */
    internal val liveSongState = LiveSongState()
    /**
     * Background for the current song's stage, written by observeStageBackground and combined into
     * screenState.
     */
    private val stageBackground = MutableStateFlow<RoomStageBackground?>(null)
    /**
     * Gate events this class raises itself (policy, password, VIP error, payment). It must be
     * declared before eventFlow, because property initializers run in declaration order.
     */
    private val localEventFlow = MutableStateFlow<RoomEvent>(RoomEvent.Closed)
    /**
     * Screens see one stream, the engine's room events merged with the local gate events, starting
     * at Closed.
     */
    private val eventFlow: StateFlow<RoomEvent> = merge(okeLive.roomEvents(), localEventFlow)
        .asState(RoomEvent.Closed)
    /**
     * Built from flows declared above it (toastFlow, positionFlow, durationFlow), so those
     * declarations must stay earlier in the class.
     */
    private val state: MutableStateFlow<LiveState> = MutableStateFlow(
        LiveState(
            songCount = songCountState(),
            onlineCount = okeLive.onlineCount(),
            publicChat = publicChatFlow(),
            hasGift = okeLive.giftCount().map { it > 0 }.distinctUntilChanged(),
            userEvents = okeLive.userEvents(),
            toast = toastFlow.asStateFlow(),
            messages = okeLive.messages(),
            hotUsers = hotUserState(),
            danmu = okeLive.danmu(),
            position = positionFlow.asStateFlow(),
            duration = durationFlow.asStateFlow(),
        )
    )

    init {
        // A missing key gives 0, so only an explicit -1 logs InvalidRoom below.
        val roomId = savedStateHandle.get<Int>("live#room_id") ?: 0
        getRoomInfo(roomId)
        observeLiveState()
        observeCommands()
        observeMessageToasts()
        observePlayState()
        observeStageBackground()
        observePayloads()
        observeMessages()
        loadLiveConfig()
        logManager.logEvent(Analytics.Event.EnterRoom) { put(Analytics.Param.ROOM_ID, roomId) }

        if (roomId == -1) {
            logManager.logEvent(Analytics.Event.InvalidRoom)
        }
    }

    private fun getRoomInfo(roomId: Int) {
        AppLog.d("getRoomInfo: $roomId")
        launchTask {
            // On success the engine gets the info first, and then the gates run on it, since
            // updateRoomState reads it through roomInfoFlow by default.
            repository.roomInfo(roomId, currentUserId()).request(onError = { LiveErrorHandler(this@LiveViewModel, it) }) { info ->
                okeLive.updateRoomInfo(info)
                updateRoomState(info)
            }
        }
    }

    // Takes the next queued toast; if one is showing, clears it and waits 750 ms before showing the next.
    private suspend fun showNextToast() {
        // Example: "A" is showing and the queue holds ["B"]. B is removed, the toast is cleared,
        // 750 ms pass, then B shows. With an empty queue the toast is only cleared.
        val text = synchronized(toastQueue) { toastQueue.removeFirstOrNull() }
        if (text.isNullOrEmpty()) {
            toastFlow.update { null }
        } else {
            if (toastFlow.value != null) {
                toastFlow.update { null }
                delay(750)
            }
            toastFlow.update { LiveToast(text) }
        }
    }

    private fun logFlaggedRoom() {
        if (roomInfo().isFlagged) {
            logManager.logEvent(Analytics.Event.FlaggedRoom) {
                put(Analytics.Param.ROOM_ID, currentRoomId())
            }
        }
    }

    private fun enterRoomIfNeeded(roomId: Int) {
        // A different id takes the full fetch path, so all gates run again for the new room. The
        // same id only rejoins.
        if (roomId != currentRoomId()) {
            getRoomInfo(roomId)
        } else {
            okeLive.join()
        }
    }

    private fun applyRoomInfo(roomInfo: RoomInfo) {
        // Only rooms with a countdown of more than zero seconds start the wait, for example 30 →
        // 30 000 ms.
        if (!roomInfo.hasCountdown) return

        val countdown = roomInfo.countdownSeconds
        if (countdown > 0) {
            launchJob {
                observeRoomTimeout(countdown)
            }
        }
    }

    private suspend fun observeRoomTimeout(seconds: Int) {
        delay(seconds * 1000L)
    }

    /**
     * Cancels the polling loop, if there is one, and drops the reference so a later call does
     * nothing.
     */
    private fun clearCompleteJob() {
        completeJob?.cancel()
        completeJob = null
    }

    // Shows the policy, password, VIP or payment gate; enters the room when none of them applies.
    private fun updateRoomState(
        roomInfo: RoomInfo = roomInfoFlow().value,
        policyAgreed: Boolean = false,
        passwordVerified: Boolean = false,
        paid: Boolean = false,
    ) {
        // Order matters: policy comes before password, the owner skips the password, and VIP-only
        // blocks even paid rooms. When entry is allowed, the bare return inside the inline update
        // exits the whole method, so localEventFlow keeps its old value. Example: a room that
        // needs both policy and password first gives Policy; agreePolicy then gives PasswordSet;
        // onPasswordVerified passes both flags and reaches entry.
        localEventFlow.update {
            when {
                roomInfo.needPolicy && !policyAgreed ->
                    RoomEvent.Policy(roomInfo.policyType, roomInfo.policyAction)

                roomInfo.hasPassword && !passwordVerified && !roomInfo.isOwner(currentUserId()) ->
                    RoomEvent.PasswordSet(roomInfo.password)

                roomInfo.isVipOnly ->
                    RoomEvent.ErrorEvent(ApiException(0, getString(R.string.cant_into_vip_room)))

                else -> {
                    if (!roomInfo.needPay || paid) {
                        enterRoom()
                        return
                    }
                    RoomEvent.PayableEvent(roomInfo)
                }
            }
        }
    }

    /**
     * Starts the countdown, level data and session, then joins and records the room in history.
     * The EnterRoom intent also calls this directly.
     */
    private fun enterRoom() {
        applyRoomInfo(roomInfo())
        loadLevelConfig(roomInfo().levelJsonVersion)
        observeRoomSession()
        // The id compared here is the current one, so this always takes the join branch.
        enterRoomIfNeeded(currentRoomId())
        launchJob { SaveRoomHistory(1, this@LiveViewModel) }
    }

    /**
     * The gate moves forward locally before the server call, so entry does not wait on the
     * agreement request.
     */
    private fun agreePolicy() {
        updateRoomState(policyAgreed = true)
        launchTask {
            repository.agreePolicy(currentUserId(), roomInfo().policyType).collectResult()
        }
    }

    /**
     * The engine is released before the exit is logged, and the base cleanup runs last.
     */
    override fun onCleared() {
        okeLive.release(true)
        logManager.logEvent(Analytics.Event.ExitRoom) { put(Analytics.Param.ROOM_ID, currentRoomId()) }
        super.onCleared()
    }

    /**
     * The single entry point for screen intents; each branch forwards to one private handler.
     */
    fun handleIntent(intent: LiveIntent) {
        when (intent) {
            is LiveIntent.SwitchRoom -> enterRoomIfNeeded(intent.roomId)
            is LiveIntent.SendMessage -> sendMessage(intent.text)
            is LiveIntent.SendMention -> sendMention(intent.text, intent.userIds)
            is LiveIntent.UpdateSettings -> updateRoomSettings(intent.settings)
            is LiveIntent.LinkMic -> sendLmEvent(intent)
            is LiveIntent.ShowUserProfile -> applyUserProfile(intent.profile)
            LiveIntent.EnterRoom -> enterRoom()
            LiveIntent.CloseRoom -> closeRoom()
            LiveIntent.StartRoom -> startRoom()
            LiveIntent.AgreePolicy -> agreePolicy()
            LiveIntent.NextToast -> launchTask { showNextToast() }
            LiveIntent.HideInput -> hideInput()
            LiveIntent.SyncProgress -> syncProgress()
            is LiveIntent.ConfirmExit -> showExitDialog(intent.onConfirm)
            is LiveIntent.PlaySong -> playSongItem(intent.song)
            is LiveIntent.TagUser -> tagUser(intent.userId)
            LiveIntent.PasswordVerified -> onPasswordVerified()
            LiveIntent.LogFlaggedRoom -> logFlaggedRoom()
            LiveIntent.ClearNotice -> clearNotice()
            LiveIntent.ClearCompleteJob -> clearCompleteJob()
            is LiveIntent.SetFullWebView -> setFullWebView(intent.show)
            LiveIntent.Retry -> retry()
            is LiveIntent.SendInput -> sendInput(intent.text, intent.checked, intent.index)
            LiveIntent.Reconnect -> reconnectRoom()
        }
    }

    private fun publicChatFlow(): Flow<PagedItems<LivePublicChatMsgItem>> {
        return okeLive.publicChat(viewModelScope)
    }

    private fun loadLiveConfig() {
        // Runs on the IO dispatcher, and the result goes to the shared LiveConfig.
        launchJob(IoDispatcher.get()) {
            LiveConfig.update(repository.liveConfig())
        }
    }

    /**
     * Read from the engine's room info, so it changes once okeLive.updateRoomInfo is called.
     */
    private fun currentRoomId(): Int {
        return roomInfo().roomId
    }

    private fun roomInfo(): RoomInfo {
        return roomInfoFlow().value
    }

    private fun songCountState(): StateFlow<Int> {
        return okeLive.songCount().asState(0)
    }

    private fun hotUserState(): StateFlow<List<HotUser>> {
        return okeLive.hotUsers().asState(emptyList())
    }

    /**
     * Null texts become empty strings and flags become 1 or 0. The theme sets both theme and
     * defaultTheme. The DAO stores roomInfo() as it reads after the engine update.
     */
    private fun updateRoomSettings(settings: RoomSettings) {
        launchTask {
            okeLive.updateRoomInfo(
                roomInfo().copy(
                    _roomName = settings.title ?: "",
                    _roomAnnouncement = settings.description ?: "",
                    lock = if (settings.secretEnabled) 1 else 0,
                    roomPassword = settings.secret ?: "",
                    chatEnabled = if (settings.chatEnabled) 1 else 0,
                    _roomIcon = settings.coverUrl ?: "",
                    backgroundUrl = settings.backgroundUrl ?: "",
                    theme = settings.theme,
                    defaultTheme = settings.theme,
                    roomType = RoomMode.fromValue(settings.mode),
                    curRoomLevel = settings.level,
                    giftEnabled = if (settings.giftEnabled) 1 else 0,
                )
            )
            liveDao.updateRoom(roomInfo())
        }
    }

    private fun sendLmEvent(intent: LiveIntent.LinkMic) {
        launchTask {
            okeLive.linkMic(intent)
        }
    }

    /**
     * Session errors go to handleError with false; a session that loads is passed to the engine.
     */
    private fun observeRoomSession() {
        launchJob {
            repository.roomSession(currentUserId()).request(
                loading = null,
                onError = { handleError(it, false) },
                onSuccess = { session -> okeLive.updateSession(session) },
            )
        }
    }

    private fun closeRoom() {
        launchTask {
            safeCall {
                // The room is marked Closed before the state reset runs.
                localEventFlow.value = RoomEvent.Closed
                ResetLiveState(this@LiveViewModel)
            }
        }
    }

    private fun loadLevelConfig(version: Int) {
        launchTask {
            // A stored version of -1 means none was saved, so the first run always asks for a
            // refresh. Example: saved 3 and room 4 → true.
            val savedVersion = AppPreferences.get("key_int_level_json_version", -1)
            repository.levels(currentUserId(), savedVersion != version).request(loading = null) { levels ->
                okeLive.updateLevels(levels, version)
            }
        }
    }

    private fun clearNotice() {
        launchTask {
            okeLive.updateRoomInfo(roomInfo().copy(noticeInfo = null))
        }
    }

    private fun onPasswordVerified() {
        updateRoomState(policyAgreed = true, passwordVerified = true)
    }

    private fun retry() {
        launchTask {
            okeLive.retry()
        }
    }

    /**
     * Copies the engine's current values. The polling loop in observePlayState calls this
     * repeatedly.
     */
    private fun syncProgress() {
        launchJob {
            positionFlow.update { okeLive.position }
            durationFlow.update { okeLive.duration }
        }
    }

    private fun sendMention(text: String, userIds: List<Int>) {
        launchTask {
            okeLive.sendMention(text, userIds)
        }
    }

    private fun sendMessage(text: String) {
        launchTask {
            okeLive.sendMessage(text)
        }
    }

    private fun sendInput(text: String, checked: Boolean, index: Int) {
        launchTask {
            sendEffect(LiveEffect.ShowInput(text, checked, index))
        }
    }

    private fun applyUserProfile(profile: UserProfile) {
        launchTask {
            // The profile effect is sent 500 ms after the intent.
            delay(500)
            sendEffect(LiveEffect.ShowUserProfile(profile))
        }
    }

    private fun setFullWebView(show: Boolean) {
        okeLive.setFullWebView(show)
    }

    private fun playSongItem(song: SongItem) {
        launchTask {
            okeLive.play(song)
            PushLiveSongs(song, this@LiveViewModel)
        }
    }

    private fun reconnectRoom() {
        launchTask {
            // Rejoins the current room, then tells the screen to reconnect.
            enterRoomIfNeeded(currentRoomId())
            sendEffect(LiveEffect.Reconnect)
        }
    }

    private fun hideInput() {
        launchTask {
            // Clears any pending input on the screen.
            mutableState.update { it.copy(pendingInput = null) }
        }
    }

    private fun observeMessages() {
        launchTask {
            okeLive.messages().collect { message ->
                okeLive.handleMessage(message)
            }
        }
    }

    private fun observeCommands() {
        launchTask {
            // collectLatest drops a switch still in progress when a newer room id arrives.
            okeLive.roomSwitches().collectLatest { roomId ->
                enterRoomIfNeeded(roomId)
            }
        }
    }

    private fun observePlayState() {
        launchTask {
            // Only a change of item id restarts the loop; repeated emissions for the same song
            // leave it running.
            okeLive.playState()
                .distinctUntilChangedBy { it.id }
                .collect {
                    clearCompleteJob()
                    // Launched in this collector's scope, so it polls until it is cancelled,
                    // either by the next song or by ClearCompleteJob.
                    completeJob = launch { while (true) { syncProgress(); HourlyDelay() } }
                }
        }
    }

    // Waits until the room is ready, marks it entered, then loads the room detail after the configured delay.
    private fun observeLiveState() {
        launchTask {
            // Suspends until the first Closed event from the engine, ignoring all other events.
            okeLive.roomEvents().filter { it is RoomEvent.Closed }.first()
            mutableState.update { it.copy(entered = true) }
            // A refresh delay of zero or less marks the room entered but skips the detail load. A
            // delay of 3 waits 3000 ms.
            if (roomInfo().refreshDelay <= 0) return@launchTask
            delay(roomInfo().refreshDelay * 1000L)
            repository.roomDetail(currentRoomId(), currentUserId()).request(loading = null) { detail ->
                launch { okeLive.updateRoomDetail(detail) }
            }
        }
    }

    private fun observeMessageToasts() {
        launchTask {
            // Only messages that carry toast text reach the queue, and each one triggers
            // showNextToast.
            okeLive.messages()
                .mapNotNull { it.toast }
                .collect { text ->
                    synchronized(toastQueue) { toastQueue.add(text) }
                    showNextToast()
                }
        }
    }

    private fun startRoom() {
        launchJob {
            // Errors go to handleError with false; extras that load go to the engine.
            repository.roomExtras(currentUserId(), currentRoomId()).request(
                onError = { handleError(it, false) },
                onSuccess = { extras -> okeLive.updateRoomExtras(extras) },
            )
        }
    }

    private fun showExitDialog(onConfirm: () -> Unit) {
        launchTask {
            showDialog(
                DialogConfig(
                    R.string.dia_warm_prompt,
                    R.string.live_exit_room_alert_1,
                    R.string.dia_cancel_str,
                    R.string.dia_ok_str,
                    onConfirm = onConfirm,
                )
            )
        }
    }

    private fun tagUser(userId: Long) {
        okeLive.tagUser(viewModelScope, userId)
    }

    /**
     * Asks the engine directly; nothing here caches the answer.
     */
    fun isMuted(): Boolean {
        return okeLive.isMuted()
    }

    override fun stateFlow(): MutableStateFlow<LiveState> {
        return state
    }

    /**
     * All room info reads go through this engine flow; roomInfo() and currentRoomId() are
     * snapshots of its value.
     */
    fun roomInfoFlow(): StateFlow<RoomInfo> {
        return okeLive.roomInfo()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Forwards lifecycle events so the engine can follow the screen's lifecycle.
        okeLive.onStateChanged(source, event)
    }

    fun eventsFlow(): StateFlow<RoomEvent> {
        return eventFlow
    }

    /**
     * Accessors for the helpers that receive this view model; roomId and roomType are read fresh
     * from room info on each access.
     */
    internal val liveRepository get() = repository
    internal val roomId get() = currentRoomId()
    internal val roomType get() = roomInfo().roomMode()


    /** The current stage's background. */
    fun stageBackground(): StateFlow<RoomStageBackground?> = stageBackground.asStateFlow()

    /** What the room's helpers ask of the screen. */
    internal fun dispatch(action: RoomAction) {
        // Payment raises a gate event. Level-up text goes into the same toast queue as message
        // toasts. ResetAction clears the last played song state.
        when (action) {
            is RoomAction.Payment -> localEventFlow.value = RoomEvent.PayableEvent(action.payable)
            is RoomAction.TagUser -> sendEffect(LiveEffect.ShowUserProfile(action.info))
            is RoomAction.LiveRoomLevelUp -> launchTask {
                synchronized(toastQueue) { toastQueue.add(action.lvIntro) }
                showNextToast()
            }
            is RoomAction.ShowInputText -> sendEffect(LiveEffect.ShowInput(action.text, action.isEmoji, action.inType))
            RoomAction.ResetAction -> liveSongState.clear()
        }
    }

    // Each new current song loads its stage's background.
    private fun observeStageBackground() {
        // distinctUntilChangedBy skips songs the mapper sees as the same, and collectLatest
        // cancels a background load that is still running when a new song arrives.
        launchTask {
            okeLive.currentSong.distinctUntilChangedBy(::SongIdMapper).filterNotNull().collectLatest { song ->
                safeCall { stageBackground.value = StageBgLoader(song, this@LiveViewModel) }
            }
        }
    }

    /** What the room's screens show, from the room engine. */
    private val screenState = MutableStateFlow(
        LiveViewState(
            userCount = okeLive.onlineCount().asState(0),
            songCount = state.value.songCount,
            publicChatMsg = state.value.publicChat,
            privateChatUnread = okeLive.liveDao.unreadCountFlow().map { it > 0 },
            liveGift = okeLive.observeEvents(),
            roomReward = okeLive.payloads.filterIsInstance<LiveReward>().asState(null),
            liveCallback = okeLive.payloads,
            userPreview = okeLive.observeAudience().asState(emptyList()),
            aiqaManager = okeLive.aiqaManager,
            livePosition = positionFlow.asStateFlow(),
            liveDuration = durationFlow.asStateFlow(),
        )
    ).also { screen ->
        launchTask {
            // Emits whenever either the song or the background changes, and rebuilds singContent
            // each time. screenState is declared after state and stageBackground, because its
            // initializer reads both.
            combine(okeLive.currentSong, stageBackground) { song, stage -> song to stage }.collect { (song, stage) ->
                screen.update { it.copy(singContent = LiveSingContent.of(song, okeLive.currentSong, okeLive.lmStates()), roomStageBG = stage) }
            }
        }
    }

    /** The screens' state, under the names that they read it by. */
    val uiState: StateFlow<LiveViewState> get() = screenState
    /**
     * Every accessor returns the same flow instance.
     */
    val viewState: StateFlow<LiveViewState> get() = screenState
    fun uiState(): StateFlow<LiveViewState> = screenState
    fun viewState(): StateFlow<LiveViewState> = screenState

    /** What the screens send: the room's events become the view model's intents. */
    fun sendEvent(event: LiveEvent) = dispatch(event)

    /**
     * A SongEvent without a song is ignored, and so is any event not listed. The Reconnect event
     * becomes a room switch, not the Reconnect intent.
     */
    fun dispatch(event: LiveEvent) {
        when (event) {
            is LiveEvent.LmEvent -> handleIntent(LiveIntent.LinkMic(event))
            LiveEvent.CloseEvent, LiveEvent.ExitEvent -> handleIntent(LiveIntent.CloseRoom)
            is LiveEvent.SendMsg -> handleIntent(LiveIntent.SendMessage(event.msg))
            is LiveEvent.SendAIQAMsg -> handleIntent(LiveIntent.SendMention(event.msg, event.userIds))
            is LiveEvent.Reconnect -> handleIntent(LiveIntent.SwitchRoom(event.roomId))
            // Start loads room extras, and Refresh asks the engine to retry.
            LiveEvent.StartEvent -> handleIntent(LiveIntent.StartRoom)
            LiveEvent.RefreshEvent -> handleIntent(LiveIntent.Retry)
            is LiveEvent.WebViewEvent -> handleIntent(LiveIntent.SetFullWebView(event.showFullWebView))
            is LiveEvent.SongEvent -> event.song?.let { handleIntent(LiveIntent.PlaySong(it)) }
            is LiveEvent.ShowInputTextEvent -> handleIntent(LiveIntent.SendInput(event.text, event.isEmoji, event.inType))
            is LiveEvent.UserRefEvent -> handleIntent(LiveIntent.TagUser(event.userId))
            else -> {}
        }
    }

    private fun observePayloads() {
        // Each payload is handed to the collector built for this view model.
        launchTask { okeLive.payloads.collect(LiveEventCollector(this@LiveViewModel)) }
    }
}
