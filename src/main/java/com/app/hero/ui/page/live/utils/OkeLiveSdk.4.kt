package com.app.hero.ui.page.live.utils

import com.app.hero.model.GiftTarget
import com.app.hero.model.HostType
import com.app.hero.model.LiveSong
import com.app.hero.model.LoadState
import com.app.hero.model.isBackupsSong
import com.app.hero.model.toJsonTree
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import effect.CarAnim
import gift.GiftInfo
import gift.GiftResult
import java.util.Vector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import logging.LiveLog
import pager.createPagerFlow
import report.SingAction
import report.SingReporter
import session.SingSession
import songstate.SongStateListener
import songstate.SongStateTracker

class OkeLiveSdk : LiveContext, VolumeControl, LiveListenerAdapter(), ChallengeNotifier, SongStateListener,
    KAudio.HeadSetStateListener, FullWebViewHost {

    private var roomHelper: LiveRoomHelper? = null
    private var singSession: SingSession? = null
    private var isStarted = false
    private var gameController: LiveGameController? = null
    private val volumeControl: VolumeControl
    private val songStateTracker: SongStateTracker
    private var giftContext: GiftContext? = null
    private val currentKey: MutableStateFlow<String>
    private val messageSender: LiveMessageSender
    private val roomSongs: MutableStateFlow<LoadState<RoomSong>>
    private val lazyHandle: Lazy<*>
    private val pendingMessages: Vector<WebViewMessage>
    private val liveSongs: Flow<List<LiveSong>>
    private val songCount: Flow<Int>
    private val reverbGainDelegate: OkeLive
    private val volumeDelegate: OkeLive
    private val phoneMonitorOnDelegate: OkeLive
    private val toneDelegate: OkeLive
    private val useLeadSongDelegate: OkeLive
    private val leadSongPublicDelegate: OkeLive

    private suspend fun sendCarAnim(carAnim: CarAnim) {
        // Empty car animations are dropped before reaching the flow.
        if (carAnim.isEmpty) return
        carAnimFlow().emit(carAnim)
    }

    private fun dispatchMessage2(msg: ChatMessage) {
        // Messages are dropped while the animation switch is off.
        if (!getLiveInfo().aniSwitch.isOn()) return
        launchInScope(block = SendSongInfoAction(msg, this))
    }

    override var leadSongPublic: Boolean
        get() = leadSongPublicDelegate.leadSongPublic
        set(value) {
            leadSongPublicDelegate.leadSongPublic = value
        }

    override fun removeUser(userId: Long) {
        // Does nothing when no song is current.
        observeCurrentSong().value?.let {
            getLiveHandle().acceptLm(it.timestamp, userId)
        }
    }

    override val reverbGain: Float
        get() = reverbGainDelegate.reverbGain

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
     * Sets high definition first, even when there is no current song. The rest runs only while a
     * song is loaded: it zeroes the score board, reports the sing start, then starts singing.
     */
    override fun setAutoPlay(isOn: Boolean) {
        getLiveHandle().setHighDefinition(isOn)
        val song = getAudioState().currentState.value?.song
        if (song != null) {
            getMediator().scoreBoard.score = 0
            getMediator().scoreBoard.lineScore = 0
            getMediator().scoreBoard.combo = 0
            val reporter = SingReporter
            val event = reporter.newEvent()
            // Song type 2 reports its id as chorusSongId; every other type reports it as songId.
            if (song.songType == 2) {
                event.chorusSongId = song.songId
            } else {
                event.songId = song.songId
            }
            event.action = SingAction.SINGSTART
            event.songType = song.songType
            event.songName = song.songName
            event.roomId = "${getRoomId()}"
            reporter.commit()

            // Order matters: a Compere mic always takes host singing, even for a chorus. Chorus
            // songs that are not backups take main chorus singing, and everything else takes plain
            // singing.
            if (song.micType == HostType.Compere) {
                getLiveHandle().startHostSing()
            } else if (song.isChorus && !song.isBackupsSong()) {
                getLiveHandle().startMainQCSing()
            } else {
                getLiveHandle().startSing()
            }
        }
    }

    override fun pagedMembers(targetId: Long, includeAll: Boolean) =
        PagingItemsFlow(
            createPagerFlow { getLiveDao().memberPagingSource(targetId, includeAll) },
            this
        ).flowOn(fj.d1_2.b())

    override fun inviteUser(userId: Long) {
        observeCurrentSong().value?.let {
            // The last exitLm argument is false only for the current user, and only then is a
            // mic-off message sent.
            val isSelf = getCurrentUserId() == userId
            getLiveHandle().exitLm(it.timestamp, userId, !isSelf)
            if (isSelf) messageSender.sendMicState(getCurrentUserName(), false)
        }
    }

    override fun topSong(songId: Long) {
        getRoomCurrentSongFlow().value?.let {
            // Acts only when the id matches the timestamp of the room's current song; otherwise
            // nothing happens.
            if (songId == it.timestamp) {
                getLiveHandle().nextSong()
            }
        }
    }

    override var phoneMonitorOn: Boolean
        get() = phoneMonitorOnDelegate.phoneMonitorOn
        set(value) {
            phoneMonitorOnDelegate.phoneMonitorOn = value
        }

    override fun clearQueue() {
        observeCurrentSong().value?.let {
            getLiveHandle().reqLm(it.timestamp)
        }
    }

    override suspend fun selectGame(id: Int) {
        gameController?.select(id)
    }

    override suspend fun sendGift(target: GiftTarget, giftInfo: GiftInfo, count: Int, result: GiftResult) {
        messageSender.sendGift(getLiveInfo(), giftContext, target, giftInfo, count, result)
    }

    override suspend fun updateSong(song: LiveSong) {
        getLiveHandle().prioritySong(
            song.timestamp,
            getLiveInfo().getSingSection() ?: 0L,
            getLiveInfo().isHonorName(),
            1
        )
    }

    override suspend fun getNickname(): String = getSongPicker().pickSongs(
        getLiveDao().loadAll()
    )

    override fun onNextShowFullWebView() {
        LiveLog.d("onNextShowFullWebView")
        // Hands out one queued message per call, oldest first. The null check covers the queue
        // being emptied between the size check and the removal.
        if (pendingMessages.isNotEmpty()) {
            val message = pendingMessages.removeFirstOrNull()
            if (message != null) {
                LiveLog.d("onNextShowFullWebView msg: ${message.toJsonTree()}")
                launchInScope {
                    liveItemFlow().emit(message)
                }
            } else {
                LiveLog.d("onNextShowFullWebView no msg to process")
            }
        } else {
            LiveLog.d("onNextShowFullWebView no msg in task array")
        }
    }

    override var useLeadSong: Boolean
        get() = useLeadSongDelegate.useLeadSong
        set(value) {
            useLeadSongDelegate.useLeadSong = value
        }

    override suspend fun resumeGame() {
        gameController?.resume()
    }

    /**
     * flatMapLatest drops the count flow of the previous key as soon as currentKey changes.
     */
    override fun observeCount(): Flow<Int> =
        currentKey.flatMapLatest(CountTransform(this))

    override fun setVolume2(volume: Float) {
        // Writes listenerVolume only when it differs, but the sound manager is always updated.
        if (getLiveHandle().listenerVolume != volume) {
            getLiveHandle().listenerVolume = volume
        }
        getSoundManager().setVolume2(volume)
    }
}
