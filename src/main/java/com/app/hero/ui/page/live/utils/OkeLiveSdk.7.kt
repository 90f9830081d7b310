package com.app.hero.ui.page.live.utils

import audio.AudioPresets
import com.app.hero.model.GSON
import com.app.hero.model.ListState
import com.app.hero.model.Live
import com.app.hero.model.MessageType
import com.app.hero.model.SongKind
import com.app.hero.model.Track
import com.app.hero.model.UserRoleType
import com.app.hero.ui.page.live.LiveInfo
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logkit.logLazy
import logkit.traceLazy
import report.ReportEvent
import com.app.hero.ui.page.live.utils.ChallengeNotifier
import room.LiveScope
import room.isBackupsSong
import stats.SingEnd
import stats.SingStatsReporter
import java.util.LinkedHashMap

class OkeLiveSdk : RoomSongStats(), LiveRoomApi, LiveContext, VolumeControl, ChallengeNotifier, KAudio.HeadSetStateListener, OkePlayerEventListener {
    private val scope: LiveScope
    private val songCache: LinkedHashMap<Long, Track>
    private var audioPlayer: LiveRoomSession? = null
    private var audioController: LiveBgMusicPlayer? = null
    private val lazyMixer: Lazy<*>
    private val gsonLazy: Lazy<*>
    private val lazyN: Lazy<*>
    private val lazyPlaylist: Lazy<*>
    private val flowLazy: Lazy<*>
    private val lazyLmState: Lazy<*>
    private val delegate: LiveContext
    private val dispatchContext: fj.k0_2
    private val liveFlow: MutableStateFlow<Live>
    private val chatFlow: MutableStateFlow<LiveInfo>
    private val songRepository: RoomMessageSender
    private val errorFlow2: kotlinx.coroutines.flow.c0_2<Throwable>
    private val roomSongFlow: MutableStateFlow<ListState<RoomSong>>
    private val okeLive: OkeLive

    /**
     * A null song is ignored, and a missing queue user is treated as user id 0.
     */
    override fun onNextSong(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return
        val iid = aSong.iid
        val userId = aUser?.userId ?: 0L
        ol.a_2.a.f("onNextSong $iid $userId")

        var shouldShowGift = false
        getRoomSongs().removeByKey(iid)?.let { song ->
            songRepository.sendOverSongMessage(song, userId)
            syncRoomState()
            reportSingingStatus(song)
            if (song.isBackupsSong()) {
                getRepository().handleDataInfo()
                getEventReporter().report(
                    getTimeDifferenceValue(),
                    getRoomId(),
                    ReportEvent.GiftEvent(
                        song,
                        getStatusRecord(),
                        userId.takeIf { it > 0L }
                    )
                )
            }
            // The notice is shown only for a backups song passed to a valid live user other than
            // the song's owner; id 0 never qualifies.
            shouldShowGift = song.isBackupsSong() && userId > 0L && song.uid != userId && getLiveUser(userId.toString()).isValid()
        }

        // Runs whether or not the song was still in the room list, so a stale entry still stops
        // playback.
        stopSingingSong(iid)

        if (true == shouldShowGift) {
            launchJob {
                getSystemFlow().emit(SdkEvent.Notice)
            }
        }
    }

    override fun onOkePlayerStateChange(state: OkePlayerState) {
        // The listener's default state handling runs first; the handling below only adds to it.
        super<OkePlayerEventListener>.onPlayerStateChange(state)
        when (state) {
            OkePlayerState.Close -> {
                // The playback position is saved before the end-of-sing report so that the record
                // reflects where singing stopped.
                getStatusRecord().updatePosition(getLiveHandle().position.toInt())
                getCurrentSongFlow().value?.let { song ->
                    if (song.isBackupsSong()) {
                        val builder = SingStatsReporter.edit()
                        // Songs of type 2 are reported under the alternate song id instead of the
                        // song id.
                        if (song.songType == 2) {
                            builder.setAltSongId(song.songId)
                        } else {
                            builder.setSongId(song.songId)
                        }
                        builder.setEvent(SingEnd.SINGEND)
                        builder.setSongType(song.songType)
                        builder.setSource(song.source)
                        builder.setRecordId(getStatusRecord().recordId())
                        builder.setRoomId(getRoomId().toString())
                        SingStatsReporter.commit()
                    }
                }
            }

            OkePlayerState.Play -> {
                runGuarded {
                    // A missing state or role counts as not initiator.
                    val lmInitiator = getStateFlow2()?.value?.lmRole?.let { isInitiator(it) } == true
                    val config = if (lmInitiator) {
                        setMuted(false)
                        AudioPresets.create(false, "0")
                    } else {
                        // Otherwise the player is muted while a headset is plugged in.
                        setMuted(KAudio.isHeadSetOn())
                        AudioPresets.create(
                            getCurrentSongFlow().value?.characterType == UserRoleType.Compere,
                            getCurrentSongFlow().value?.songId
                        )
                    }
                    // AIQA songs always get zero background volume, whatever the preset says.
                    this@OkeLiveSdk.setBgmVolume(if (getCurrentSongFlow().value?.characterType == UserRoleType.AIQA) 0f else config.bgmVolume)
                    setVoiceVolume(config.voiceVolume)
                    setVolume(config.volume)
                    setPlayMode(config.playMode)
                    setTempo(config.tempo)
                    // The initiator's own state decides; otherwise mute unless the song is a
                    // backups song, special, or the live is active. With no current song, it stays
                    // unmuted.
                    getLiveHandle().setIsMute(
                        getStateFlow2()?.value?.takeIf { isInitiator(it.lmRole) }
                            ?.shouldMute() ?: run {
                                getCurrentSongFlow().value?.let {
                                    !(it.isBackupsSong() || SongKind.isSpecial(it) || getLiveInfo().isActive())
                                } ?: false
                            }
                    )
                    syncRoomState()
                }
                // This is outside runGuarded, so the refresh one second later runs even if the
                // setup above failed.
                scope.launch {
                    delay(1000)
                    audioController?.refresh()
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
        ol.a_2.a.f("onPrioritySong $iid $opId $position $votes")
        runGuarded {
            // If no song matches this id at this position, nothing is updated.
            val song = getRoomSongsByIndex().findByKey(iid, position) ?: return@runGuarded
            getQueueApi().updateSongUsers(iid, longArrayOf(opId))
            // The user is looked up only when one of these holds; an unknown user skips the
            // priority handling.
            if (getFlagB().isEnabled() || song.isBackupsSong() || peekIsBlockedUser(opId)) {
                val user = fetchUserDataOf(getUserStore(), opId) ?: return@runGuarded
                getPriorityHandler().handlePriority(song, user)
            }
        }
    }

    override fun onRecvLyric(lyric: ByteArray?) {
        ol.a_2.a.f("onRcvLyric")
        if (lyric == null) return
        runGuarded {
            val currentSongFlow = getCurrentSongFlow()
            currentSongFlow.value?.let { song ->
                LyricParser.parse(song, lyric)?.let { (lyricVersion, lines) ->
                    currentSongFlow.update { it?.copy(lyricVersion = lyricVersion, lyrics = lines) }
                }
            }
        }
    }

    override fun onRecvMsg(aMsg: ByteArray?, aUser: QueueUser?) {
        ol.a_2.a.logLazy { "onRcvMsg user: ${aUser?.userId}" }
        if (aMsg == null) return
        try {
            // Decoded with the platform default charset.
            val aMsgStr = String(aMsg)
            ol.a_2.a.traceLazy { "onRcvMsg: $aMsgStr" }
            val parsed = runCatching {
                val message: ChatMessage = GSON.fromJson(aMsgStr, ChatMessage::class.java)
                message
            }
            // A parse failure is only logged; the null result then drops the message at the return
            // below.
            parsed.exceptionOrNull()?.let { ol.a_2.a.d(it, "fromJsonSafely") }
            // Fill in user ids the message lacks from the queue user that sent it.
            val responseMessage = parsed.getOrNull()?.let {
                // An existing receiver id is kept; only a missing one is filled from the sender.
                it.takeIf { msg -> msg.rcvUserId != null } ?: if (aUser != null) {
                    it.copy(rcvUserId = aUser.userId.toString())
                } else {
                    it
                }
            }?.let {
                // For AI_QA messages, a sender id of null or "0" is replaced by the queue user's
                // id.
                if (it.messageType == MessageType.AI_QA && aUser != null && (it.sendUserId == null || it.sendUserId == "0")) {
                    it.copy(sendUserId = aUser.userId.toString())
                } else {
                    it
                }
            } ?: return
            processLiveMessage(responseMessage, MessageDispatcher.nextFlag())
        } catch (e: Exception) {
            ol.a_2.a.d(e, "onRcvMsg")
        }
    }

    override fun onReqLm(aSong: QueueSong?, aUser: QueueUser?) {
        if (aSong == null) return
        val iid = aSong.iid
        val aUserId = aUser?.userId ?: 0L
        ol.a_2.a.a("onLmRequest $iid $aUserId")
        val uId = aUserId
        runGuarded {
            val user = getUserOrFetch(getUserStore(), uId)
            audioPlayer?.requestLm(user)
        }
    }
}
