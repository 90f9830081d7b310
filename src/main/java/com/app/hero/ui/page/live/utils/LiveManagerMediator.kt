/*
 * Connects the base LiveManager's callback API to a LiveRoomSdk held in a companion field. Most
 * overrides forward to that SDK or read its state, converting between the QueueSong,
 * ChatPrivateInfo and LevelInfo types and the app's LiveSong, LiveMessage and LevelConfig. attach
 * stores the SDK and dao, registers this object as an event listener and mirrors room state into
 * updateRoomInfo; detach clears both and releases players and caches on a background coroutine.
 * onEvent sends incoming private chat to a replayed shared flow, song changes to onSongChanged and
 * JSON to the lottery manager. The companion's launch watches the SDK's state flows from an
 * activity and shows countdown, error, disconnect and kick dialogs.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.app.hero.model.GSON
import com.app.hero.model.LiveSong
import com.app.hero.model.PlayState
import com.app.hero.model.SingType
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.model.toJSONObjectOrNull
import com.app.hero.model.toJsonString
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LevelConfig
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveRoomConverter
import com.mir.okelive.OkeLiveListener
import db.LiveDao
import dialogs.showDialog
import effects.EffectPlayer
import effects.GiftEffectQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import lifecycleext.launchWhen
import livebase.LiveManager
import logging.AppLog
import mediacache.MediaCache
import okemodel.ChatPrivateInfo
import okemodel.LevelInfo
import okemodel.PrivateChatItem
import okemodel.QueueSong
import recording.RecordSettings
import songcheck.isPlayable

class LiveManagerMediator : LiveManager(), LiveEventSource.LiveEventListener {
    /**
     * Set by attach and cleared by detach. While it is null, the dao-backed queries fall back to
     * an empty list or zero.
     */
    private var dao: LiveDao? = null

    /**
     * ChatPrivate is built on first access, which happens in clearUnread or when a private message
     * event arrives.
     */
    private val chatPrivateLazy = lazy { ChatPrivate() }
    private val chatPrivate by chatPrivateLazy

    /**
     * replay = 1 lets a collector that subscribes late still get the latest chat list. The same
     * list instance is emitted again after it changes in place.
     */
    private val _userPrivateChatFlow = MutableSharedFlow<ArrayList<PrivateChatItem>>(replay = 1)
    val userPrivateChatStateFlow: SharedFlow<ArrayList<PrivateChatItem>> = _userPrivateChatFlow.asSharedFlow()

    /**
     * Copies the level config field by field into the SDK-facing LevelInfo; getLevelInfoByIcon and
     * getLevelInfo both use it.
     */
    private fun toUserInfo(lv: LevelConfig): LevelInfo {
        return LevelInfo().also {
            it.levelId = lv.levelId
            it.name = lv.name
            it.nameColor = lv.nameColor
            it.iconUrl = lv.iconUrl
            it.minScore = lv.minScore
            it.bgUrl = lv.bgUrl
            it.frameUrl = lv.frameUrl
            it.effectUrl = lv.effectUrl
        }
    }

    private fun toQueueSong(song: LiveSong): QueueSong {
        // Song user ids are looked up only while the room state's showSongUsers is true; otherwise
        // the queue song carries an empty list. The dao read runs on IO, but runBlocking holds the
        // calling thread until it finishes, and a missing dao gives an empty list.
        val songs = if (currentSdk?.roomState?.value?.showSongUsers == true) {
            runBlocking(Dispatchers.IO) {
                (dao?.getSongUserIds(song.uid) ?: emptyList()).map { it.toString() }
            }
        } else {
            emptyList()
        }

        return QueueSong().also {
            it.setSongUid(song.uid)
            it.setUserIds(ArrayList(songs))
            it.songId = song.songId
            it.songName = song.songName
            it.songType = song.songType
        }
    }

    /**
     * Converts by a JSON round trip: the message is serialized with ChatPrivateInfo.getJson and
     * parsed by Gson into a LiveMessage. A parse failure is logged and yields null, and each send
     * method then drops the message.
     */
    private fun parseInfo(data: ChatPrivateInfo): LiveMessage? {
        val str: String = ChatPrivateInfo.getJson(data)
        return runCatching {
            val message: LiveMessage = GSON.fromJson(str, LiveMessage::class.java)
            message
        }.onFailure {
            AppLog.error(it, "fromJsonSafely")
        }.getOrNull()
    }

    /**
     * The reverse conversion, used for incoming message events; a null result means onEvent skips
     * the message.
     */
    private fun toInfo(data: LiveMessage): ChatPrivateInfo? {
        return ChatPrivateInfo.parse(data.toJsonString())
    }

    private fun toSongLive(info: QueueSong): SongLive {
        // Missing fields get defaults here: a null songId becomes "0", and a null name, artist or
        // video id becomes an empty string.
        val song = SimpleSongItem(
            info.songId ?: "0",
            info.songName ?: "",
            info.songArtist ?: "",
            info.songType,
            info.lrcType,
            info.ytVideoId ?: "",
            info.ytOffset.toFloat(),
            info.ytBackup,
            info.questionWebZipUrl,
            info.questionWebZipVersion,
            info.songFileVersion,
            info.questionGates,
            info.specifyTip,
        )

        // Only the Present and AIQA queue values map to special sing types; every other value,
        // unknown ones included, becomes Normal.
        val singType = when (info.singType) {
            QueueSong.QueueSingType.QueueSingType_Present.value -> SingType.Compere
            QueueSong.QueueSingType.QueueSingType_AIQA.value -> SingType.AIQA
            else -> SingType.Normal
        }

        // The song mode is always Normal for songs that come from the queue.
        return SongLive(song, SongMode.Normal, singType, info.rate)
    }

    override fun getUnreadCount(): Int {
        // Blocks the caller until the dao's unread count flow yields its first value; without a
        // dao the count is 0.
        return runBlocking(Dispatchers.IO) {
            dao?.unreadCountFlow()?.first() ?: 0
        }
    }

    /**
     * Both icon lookups give nothing for a null URL or a missing SDK: null here and 0 from
     * getLevelNumber.
     */
    override fun getLevelInfoByIcon(lvIconUrl: String?): LevelInfo? =
        lvIconUrl?.let { currentSdk?.getLevelInfoByIcon(it) }?.let(::toUserInfo)

    override fun getLevelNumber(lvIconUrl: String?): Int =
        lvIconUrl?.let { currentSdk?.getLevelInfoByIcon(it)?.level } ?: 0

    /**
     * A non-numeric id returns null without asking the SDK, and a user that is not a RoomUser also
     * yields null.
     */
    override fun getUserNickName(userId: String?): String? =
        userId?.toLongOrNull()?.let { id ->
            runBlocking {
                currentSdk?.getUser(id) as? RoomUser
            }
        }?.userName

    /**
     * Each time recording opens, the SDK's stored recordVolume is applied again to RecordSettings.
     */
    override fun onRecordIsOpend() {
        recorder?.audioPlayer?.start()
        currentSdk?.run {
            RecordSettings.setVolume(recordVolume)
        }
    }

    /**
     * Unlike previewBackground, this call passes true as the second argument to changeBackground.
     */
    override fun applyBackground(aBgId: String?) {
        currentSdk?.changeBackground(aBgId, true)
    }

    override fun previewBackground(aBgId: String?) {
        currentSdk?.changeBackground(aBgId)
    }

    override fun sendPrivateChat(info: ChatPrivateInfo?) {
        info ?: return
        val message = parseInfo(info) ?: return

        currentSdk?.sendLiveMsg(message)
    }

    override fun isSinging(): Boolean = currentSdk?.roomState?.value?.isSinging == true

    /**
     * Blocks the caller on IO until the SDK returns the session info.
     */
    override fun getSessionInfo(): String? = runBlocking(Dispatchers.IO) {
        currentSdk?.fetchSessionInfo()
    }

    /**
     * Duration and count are ignored; only the song id is synced, and the caller waits for
     * syncSong to finish.
     */
    override fun onSongPlayed(aSongId: Long, aDuration: Long, count: Int) {
        runBlocking {
            currentSdk?.syncSong(RoomSong(aSongId))
        }
    }

    /**
     * Keys of zero or less never reach the SDK and return null.
     */
    override fun getQueueSong(key: Long): QueueSong? =
        key.takeIf { it > 0L }?.let { currentSdk?.findSong(key) }?.let(::toQueueSong)

    /**
     * Insert and update both replace the SDK's current song, so no separate queue insert happens
     * here.
     */
    override fun insertQueueSong(info: QueueSong?) = updateQueueSong(info)

    override fun updateQueueSong(info: QueueSong?) {
        info ?: return
        currentSdk?.setCurrentSong(toSongLive(info))
    }

    override fun getQueueSongByUser(userId: String?): QueueSong? =
        userId?.let { currentSdk?.songOf(it) }?.let(::toQueueSong)

    /**
     * A non-numeric id or a missing SDK gives false; the member counts as online when findMember
     * returns non-null.
     */
    override fun isMemberOnline(userId: String?): Boolean =
        userId?.toLongOrNull()?.let { runBlocking { currentSdk?.findMember(it) } } != null

    override fun setMonitorEnabled(on: Boolean) {
        currentSdk?.phoneMonitorOn = on
    }

    override fun setRecordVolume(aValue: Float) {
        currentSdk?.recordVolume = aValue
    }

    /**
     * Runs on IO in the caller's scope. If no conversation has that user id, nothing is emitted;
     * otherwise the count is zeroed in place and the same list is emitted again.
     */
    override fun clearUnread(scope: CoroutineScope, userId: String) {
        scope.launch(Dispatchers.IO) {
            val list = chatPrivate.userPrivateChatList
            val item = list.firstOrNull {
                it.userId == userId
            } ?: return@launch
            item.unreadCount = 0
            _userPrivateChatFlow.emit(list)
        }
    }

    /**
     * The song must exist and pass isPlayable; a missing SDK or song gives false.
     */
    override fun hasCurrentSong(): Boolean = currentSdk?.currentSong?.value?.let { isPlayable(it) } == true

    override fun isAttached(): Boolean = currentSdk != null

    override fun reportCurrentSong(type: Int) {
        // Only a playable current song is reported, with its uid, userId, name and artist.
        currentSdk?.currentSong?.value?.takeIf { isPlayable(it) }?.run {
            reportSong(type, uid, userId, songName, songArtist)
        }
    }

    override fun isCompereSinging(): Boolean {
        val song: LiveSong = currentSdk?.currentSong?.value ?: return false
        // True only when the playable current song's mic type is Compere.
        return isPlayable(song) && song.micType == SingType.Compere
    }

    /**
     * Copies the room state and changes only smallEffectId for gifts, or bigEffectId otherwise,
     * then pushes the copy back to the SDK.
     */
    override fun setEffectVisible(isGift: Boolean, visible: Int) {
        val sdk = currentSdk ?: return
        val value = sdk.roomState.value
        sdk.updateRoomState(
            value.copy(
                animSwitch = if (isGift) {
                    value.animSwitch.copy(smallEffectId = visible)
                } else {
                    value.animSwitch.copy(bigEffectId = visible)
                }
            )
        )
    }

    /**
     * Behaves the same as sendPrivateChat: parse, then send with no flag or recipients.
     */
    override fun sendChat(info: ChatPrivateInfo?) {
        info ?: return
        val message = parseInfo(info) ?: return
        currentSdk?.sendLiveMsg(message)
    }

    /**
     * Forwarded only when the SDK also implements OkeLiveListener, with null as the second
     * argument; otherwise the data is dropped.
     */
    override fun onReceiveMessage(data: ByteArray?) {
        (currentSdk as? OkeLiveListener)?.onRecvMsg(data, null)
    }

    override fun onUpdateCacheUserInfo(longs: LongArray?) {
        (currentSdk as? OkeLiveListener)?.onUpdateCacheUserInfo(longs)
    }

    override fun sendChatTo(
        info: ChatPrivateInfo?,
        toUsers: LongArray,
    ) {
        info ?: return
        val message = parseInfo(info) ?: return

        // Sends with LiveSessionFacade.flagAB to only the given user ids.
        currentSdk?.sendLiveMsg(message, LiveSessionFacade.flagAB, *toUsers)
    }

    override fun getLevelInfo(lv: Int): LevelInfo? =
        currentSdk?.getLevelInfo(lv)?.let(::toUserInfo)

    /**
     * This is not the negation of isMemberOnline. For an id such as "abc", or when no SDK is
     * attached, both return false. It is true only when an SDK is attached and findMember returns
     * null.
     */
    override fun isUserOffline(userId: String?): Boolean {
        val id = userId?.toLongOrNull() ?: return false
        return runBlocking {
            currentSdk?.let { it.findMember(id) != null }
        } == false
    }

    override fun refreshRoom() {
        currentSdk?.refresh()
    }

    /**
     * The SDK-backed methods do nothing until this runs. currentSdk lives in the companion, so the
     * static launch and every instance see the same SDK. The room-state collector runs until the
     * given scope is cancelled, and collectLatest drops a conversion once a newer state arrives.
     */
    fun attach(scope: CoroutineScope, sdk: LiveRoomSdk, dao: LiveDao) {
        currentSdk = sdk
        sdk.addListener(this)
        this.dao = dao
        scope.launch {
            launch {
                sdk.roomState.collectLatest {
                    updateRoomInfo(LiveRoomConverter.toRoomInfo(it))
                }
            }
        }
    }

    /**
     * References are cleared at once, so later calls find no SDK. Cleanup then runs on IO, with
     * the lottery manager released on the main thread first. An exception at any step skips the
     * remaining steps and is logged.
     */
    fun detach() {
        dao = null
        currentSdk?.removeListener(this)
        currentSdk = null
        LiveManager.resetState()
        GlobalScope.launch(Dispatchers.IO) {
            try {
                withContext(Dispatchers.Main) {
                    lotteryManager.release()
                }
                releasePlayer()
                MediaCache.clear()
                GiftEffectQueue.getInstance().clear()
                releaseResources()
                EffectPlayer.stopAll()
            } catch (e: Exception) {
                AppLog.error(e, "detach")
            }
        }
    }

    /**
     * Returns false only for song callbacks; message and JSON callbacks return true.
     */
    override suspend fun onEvent(callback: LiveEventSource.LiveCallback): Boolean {
        var isDelete = true

        when (callback) {
            is LiveEventSource.LiveCallback.MessageCallback -> {
                // onChatPrivate is notified before the message is added to the chat list, and the
                // updated list is emitted after that.
                toInfo(callback.message)?.let {
                    onChatPrivate(it)
                    chatPrivate.addMessage(it)
                    _userPrivateChatFlow.emit(chatPrivate.userPrivateChatList)
                }
            }

            is LiveEventSource.LiveCallback.SongCallback -> {
                // An unplayable song skips onSongChanged but still makes the method return false.
                callback.liveSong.takeIf { isPlayable(it) }
                    ?.run {
                        onSongChanged(uid)
                    }

                isDelete = false
            }

            is LiveEventSource.LiveCallback.JsonCallback -> {
                // JSON that does not convert to an object is ignored.
                toJSONObjectOrNull(callback.jsonElement)?.let {
                    lotteryManager.onMessage(it)
                }
            }
        }

        return isDelete
    }

    /**
     * Adapts queue song data to SongItem. Several members share one source value, and the fields
     * the queue does not carry are fixed defaults.
     */
    private data class SimpleSongItem(
        val songIdText: String,
        override val songName: String,
        override val songArtist: String,
        override val songType: Int,
        override val lrcType: Int,
        val ytVideoId: String,
        val ytOffset: Float,
        val ytBackup: Int,
        override val questionWebZipUrl: String?,
        override val questionWebZipVersion: Int,
        override val songFileVersion: Int,
        override val questionGates: String?,
        override val specifyTip: String?,
    ) : SongItem {
        // The rest of a song item, from the fields the older queue song carries.
        override val songId: Int get() = songIdText.toIntOrNull() ?: 0
        /**
         * The YouTube video id doubles as the video URL.
         */
        override val videoUrl: String get() = ytVideoId
        override val timeOffset: Float get() = ytOffset
        override val backupSongFlag: Int get() = ytBackup
        override val type: Int get() = songType
        override val name: String get() = songName
        override val artist2: String get() = songArtist
        /**
         * Duration, cover, score, label, album and durationSeconds are fixed zero or empty values,
         * and isLocal is always false.
         */
        override val duration: Int get() = 0
        override val cover: String get() = ""
        override val isLocal: Boolean get() = false
        override val score: Float get() = 0f
        override val label: String get() = ""
        /**
         * kind and backupSongFlag both return ytBackup.
         */
        override val kind: Int get() = ytBackup
        override val title: String get() = songName
        override val artist: String get() = songArtist
        override val album: String get() = ""
        override val durationSeconds: Int get() = 0
    }

    companion object {
        /**
         * Shared by every instance and by the static launch; only attach and detach change it.
         */
        private var currentSdk: LiveRoomSdk? = null

        @JvmStatic
        fun launch(activity: ComponentActivity) {
            // Other activities continue only while an SDK is attached, whereas a LiveActivity
            // always continues.
            if (activity !is LiveActivity && currentSdk == null) {
                return
            }
            // Both watchers start inside the block given to launchWhen with the RESUMED state.
            activity.launchWhen(Lifecycle.State.RESUMED) {
                // The picked singer's countdown and its error dialogs
                this.launch {
                    // Tracks at most one open dialog, either a countdown or an error dialog.
                    var dialog: DialogInterface? = null
                    try {
                        // currentSdk is read once when collection starts. If it is null, this
                        // coroutine ends at once, and a later attach is not picked up.
                        currentSdk?.states?.collectLatest { state ->
                            if (state != null) {
                                if (state.errorTips != null) {
                                    // Only one dialog is tracked. An error replaces the countdown
                                    // dialog, but while an error dialog is open, a new error does
                                    // not open another.
                                    if (dialog == null || dialog is FigureCountdownDialog) {
                                        dialog?.dismiss()
                                        dialog = activity.showDialog(
                                            message = state.errorTips,
                                            positiveRes = R.string.dia_ok_str,
                                            cancelable = false,
                                            onClose = {
                                                currentSdk?.dispatch(LiveAction.StopAction)
                                            },
                                        )
                                    }
                                } else {
                                    val current = dialog
                                    // The countdown dialog is built once per pick. Later states
                                    // only update its seconds, and the cast skips this when the
                                    // open dialog is an error dialog.
                                    if (current == null) {
                                        // autoStart and singConfig come from the room state at the
                                        // moment the countdown dialog is built.
                                        var autoStart = currentSdk?.roomState?.value?.autoStart
                                        var singConfig = currentSdk?.roomState?.value?.singConfig
                                        val tip: String?
                                        if (state.liveSong.micType == SingType.AIQA) {
                                            autoStart = false
                                            tip = state.liveSong.specifyTip
                                            singConfig = null
                                        } else {
                                            tip = null
                                        }
                                        dialog = FigureCountdownDialog(
                                            singConfig,
                                            autoStart == true,
                                            activity,
                                            state.remainTime,
                                            { accepted ->
                                                currentSdk?.dispatch(LiveAction.ToggleAction(accepted))
                                            },
                                            {
                                                // Closing the countdown dialog sends ResetAction,
                                                // while the accept callback sends ToggleAction with
                                                // the user's choice.
                                                currentSdk?.dispatch(LiveAction.ResetAction)
                                            },
                                            tip,
                                        ).also { it.show() }
                                    } else {
                                        (current as? FigureCountdownDialog)?.updateCountdown(state.remainTime)
                                    }
                                }
                            } else {
                                // A null state ends the countdown. Forgetting the dialog lets the
                                // next one build a fresh dialog.
                                dialog?.dismiss()
                                dialog = null
                            }
                        }
                    } finally {
                        // Dismisses whichever dialog is still open when the collection ends or is
                        // cancelled.
                        dialog?.dismiss()
                    }
                }
                // Only a LiveActivity gets the disconnect and kick dialogs.
                if (activity is LiveActivity) {
                    // Disconnect and kick dialogs
                    this.launch {
                        var dialog: Dialog? = null
                        try {
                            // As with the countdown watcher, currentSdk is read once here; a
                            // missing SDK ends this coroutine without showing any dialog.
                            currentSdk?.connectionState?.collectLatest { state ->
                                when (state) {
                                    // Confirming recreates the activity and closing leaves the
                                    // room. Any later state that is neither Disconnected, Kicked
                                    // nor Exiting dismisses the tracked dialog.
                                    ConnectionState.Disconnected -> dialog = activity.showDialog(
                                        messageRes = R.string.live_disconnect,
                                        positiveRes = R.string.again_connect,
                                        negativeRes = R.string.leave_room,
                                        onConfirm = { activity.recreate() },
                                        onClose = { currentSdk?.leaveRoom() },
                                    )

                                    // The kick replaces a disconnect dialog still open.
                                    ConnectionState.Kicked -> {
                                        dialog?.dismiss()
                                        dialog = activity.showDialog(
                                            titleRes = R.string.dia_prompt_str,
                                            messageRes = R.string.be_kick,
                                            positiveRes = R.string.dia_ok_str,
                                            onClose = { activity.finish() },
                                        )
                                    }

                                    // Leaving the room closes its screen.
                                    ConnectionState.Exiting -> activity.finish()

                                    else -> dialog?.dismiss()
                                }
                            }
                        } finally {
                            // Dismisses the last tracked dialog when collection ends or the
                            // coroutine is cancelled.
                            dialog?.dismiss()
                        }
                    }
                }
            }
        }
    }
}
