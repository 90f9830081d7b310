package com.app.hero.ui.page.live.utils

import android.media.AudioManager
import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import com.app.hero.model.isBackupsSong
import com.mir.kaudio.KAudio
import com.mir.okelive.OkeLive
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import concurrency.JobScope
import device.AudioDeviceConfig
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import liveaudio.AudioSession
import com.app.hero.ui.page.live.utils.VolumeControl
import liveaudio.needsAudioFeed
import logging.LiveLog
import player.FallbackPlayer
import tracking.RoomAction

class OkeLiveSdk : LiveListenerAdapter(),
    LiveRoomApi,
    LiveContext,
    ChallengeNotifier,
    VolumeControl,
    KAudio.HeadSetStateListener,
    OkePlayerEventListener {
    private var fallbackPlayer: FallbackPlayer?
    private var cachedDuration: Float
    private var youTubeManager: YouTubeManager?
    private val audioSession: AudioSession
    private var currentRoom: RoomState?
    private val scopeLazy: Lazy<*>
    private val userCache: LinkedHashMap<Long, LiveUser>
    private val carStateLazy: Lazy<*>
    private val songRepository: RoomMessageSender
    private val songListFlow: Flow<List<LiveSong>>
    private val eventFlow: kotlinx.coroutines.flow.c0_2<LiveEvent>

    // Each OkeLive below backs one delegated setting; the setting is picked by the property's name.
    private val recordVolumeLive: OkeLive
    private val keyLive: OkeLive
    private val eqLive: OkeLive
    private val amationVolumeLive: OkeLive
    private val liveAlt: OkeLive
    private val okeLive: OkeLive
    private val jobScope: JobScope

    override fun userPreview(limit: Int): Flow<List<LiveUser>> =
        kotlinx.coroutines.flow.i_2.V(getLiveDao().queueUserIds(limit), 750L).map { ids ->
            ids.mapNotNull { userCache[it] }
        }

    override fun setBgmVolume(value: Float) {
        val song = observeCurrentSong().value
        // Pinned, non-backup songs are played by the YouTube player, so their volume must go
        // there. All other songs go to the live handle.
        if (song != null && song.isPinned() && !song.isBackupsSong()) { //判断当前歌曲是否置顶
            youTubeManager?.setVolume(value) //发当置顶歌曲音量
        } else {
            peekLiveHandle().setAcommpanyVolume(value) //发送流歌曲音量
        }
    }

    override suspend fun sendMessage(text: String) {
        // In an invalid room the text is dropped without error.
        if (currentRoom.invalid()) return
        getAiqaManager().sendInputText(text)
    }

    override fun setVoiceVolume(value: Float) {
        val live = eqLive
        val property = delegatedProperties[3]
        val boxed: Any = value
        // The branch is chosen by the name of the delegated property at this index, not by this
        // method's name. With voice boost, reverb gain is forced to 0.58 whatever value is passed.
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
                // With voice boost the record volume is scaled by 1.5 and capped at 1.5. For
                // example, 0.6 becomes 0.9, and 1.2 becomes 1.5 instead of 1.8. Without boost the
                // value passes through unchanged.
                live.setRecordVolume(
                    if (AudioDeviceConfig.getInstance().needsVoiceBoost()) (this * 1.5f).coerceAtMost(1.5f) else this
                )
            }

            "leadSongVolume" -> live.setLeadSongVolume(boxed as Float)
            "phoneMonitorOn" -> live.setPhoneMonitorOn(boxed as Boolean)
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
    }

    override fun setLmEnabled(lmOn: Boolean) {
        // With no current song the switch isn't sent.
        getStateFlow().value?.let { song ->
            peekLiveHandle().setLmSwitch(song.queueId(), getCurRoomLevel(), lmOn)
        }
    }

    override fun setResult(result: UiState) {
        when (result) {
            UiState.Done -> observeUiStateFlow().update { RoomEvent.Joined }

            // Idle only changes a Joined state. It becomes Left if this user is on the mic,
            // otherwise Muted. Any other state is kept.
            UiState.Idle -> observeUiStateFlow().update { state ->
                if (state == RoomEvent.Joined) {
                    if (isSelfOnMic()) RoomEvent.Left else RoomEvent.Muted
                } else {
                    state
                }
            }

            is UiState.Failure -> observeUiStateFlow().update { RoomEvent.ErrorEvent(result.throwable) }

            is UiState.Success -> {
                // The info is shown before the session is closed.
                showLiveInfo(result.info)
                close()
            }
        }
    }

    override fun getLiveUser(usrId: String): UserRole {
        return when {
            // The owner check comes first, so an owner who is also a manager gets OwnerRole.
            peekLiveInfo().ownerId() == usrId -> UserRole.OwnerRole
            peekLiveInfo().isManager(usrId) -> UserRole.ManagerRole
            else -> UserRole.MemberRole
        }
    }

    override fun getDuration(): Float {
        // Only a positive cached duration is reused. A zero or negative result is stored but
        // recomputed on the next call. Once positive, it is returned without asking any player
        // again.
        return cachedDuration.takeIf { it > 0F } ?: run {
            // A pinned, non-backup song asks the YouTube player first. If that manager is null, or
            // the song doesn't qualify, the fallback player answers, then the live handle.
            val duration = getStateFlow().value
                ?.takeIf { it.isPinned() && !it.isBackupsSong() }
                ?.let { youTubeManager }
                ?.getDuration()
                ?: fallbackPlayer?.getDuration()?.toFloat()
                ?: peekLiveHandle().getDuration().toFloat()

            duration.also { cachedDuration = it }
        }
    }

    override fun getKey(): Int {
        val live = keyLive
        val property = delegatedProperties[2]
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
        // The value must be a Number for this cast. The "eq" branch yields 0.0f, so it returns 0.
        return (value as Number).toInt()
    }

    override fun getPosition(): Float {
        // Same source order as getDuration, but nothing is cached.
        return getStateFlow().value?.takeIf { it.isPinned() && !it.isBackupsSong() }?.run {
            youTubeManager?.getCurrentTime()
        } ?: fallbackPlayer?.getPosition()?.toFloat() ?: peekLiveHandle().getPosition().toFloat()
    }

    override fun setTempo(value: Float) {
        val live = amationVolumeLive
        val property = delegatedProperties[4]
        val boxed: Any = value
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
                // With voice boost the record volume is scaled by 1.5 and capped at 1.5, so 0.6
                // becomes 0.9 and 1.2 becomes 1.5.
                live.setRecordVolume(
                    if (AudioDeviceConfig.getInstance().needsVoiceBoost()) (this * 1.5f).coerceAtMost(1.5f) else this
                )
            }

            "leadSongVolume" -> live.setLeadSongVolume(boxed as Float)
            "phoneMonitorOn" -> live.setPhoneMonitorOn(boxed as Boolean)
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
    }

    override fun updateBlockState(userId: String, addOrDel: Boolean) {
        if (addOrDel) getBlockedUsers().add(userId) else getBlockedUsers().remove(userId)
    }

    override fun getTempo(): Float {
        val live = recordVolumeLive
        val property = delegatedProperties[0]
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
        // The value must be a Number for this cast. The "eq" branch yields 0.0f.
        return (value as Number).toFloat()
    }

    override fun getVoiceVolume(): Float {
        val song = observeCurrentSong().value
        return if (song != null && song.isPinned() && !song.isBackupsSong()) {
            // With no YouTube manager, a pinned song reports volume 0.
            youTubeManager?.getVolume() ?: 0f
        } else {
            peekLiveHandle().getAcommpanyVolume()
        }
    }

    override fun setPitch(value: Float) {
        val live = recordVolumeLive
        val property = delegatedProperties[0]
        val boxed: Any = value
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
                // With voice boost the record volume is scaled by 1.5 and capped at 1.5, so 0.6
                // becomes 0.9 and 1.2 becomes 1.5.
                live.setRecordVolume(
                    if (AudioDeviceConfig.getInstance().needsVoiceBoost()) (this * 1.5f).coerceAtMost(1.5f) else this
                )
            }

            "leadSongVolume" -> live.setLeadSongVolume(boxed as Float)
            "phoneMonitorOn" -> live.setPhoneMonitorOn(boxed as Boolean)
            else -> throw IllegalArgumentException("unsupported property ${property.name}")
        }
    }

    override fun on16kBufOut(aBuf: ByteArray?, aBufSize: Int) {
        // The base handling runs on every buffer. Audio is fed only in play mode 8, only for songs
        // that need a feed, and only when the buffer is non-null.
        super.on16kBufOut(aBuf, aBufSize)
        getStateFlow().value?.let {
            if (it.needsAudioFeed() && it.playMode() == 8 && aBuf != null) {
                getAiqaManager().feedAudio(aBuf)
            }
        }
    }

    override fun onAcceptLm(aSong: QueueSong?, aUser: QueueUser?, aByUser: QueueUser?) {
        // Without a song and an accepted user there is nothing to act on. The accepting user is
        // optional and is logged as 0.
        if (aSong == null || aUser == null) return
        val songId = aSong.iid
        val userId = aUser.userId
        val byUserId = aByUser?.userId ?: 0L
        LiveLog.debug("onLmAccept $songId $userId by $byUserId")
        runGuarded {
            val user = peekFindUser(peekRoomRepository(), userId)
            peekLmListener()?.onLmAccepted(user)
            // For a blocked user, high definition is turned off and player events are routed back
            // to this instance.
            if (isBlockedUser(userId)) {
                peekLiveHandle().setHighDefinition(false)
                peekLiveHandle().setOkePlayerListener(this@OkeLiveSdk)
            }
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // With no current song, focus loss is ignored.
            val song = observeCurrentSong().value ?: return
            // Modes 5 and 8 keep running when focus is lost
            if (song.playMode() != 5 && song.playMode() != 8) {
                exitSession()
            }
        }
    }

    override fun onDeleteSong(aSong: QueueSong?, aUser: QueueUser?) {
        aSong ?: return
        val songId = aSong.iid
        val userId = aUser?.userId ?: 0L
        LiveLog.info("onDeleteSong $songId")
        // An id not in the queue ends here, so nothing is removed or synced. A missing user is
        // passed on as 0.
        val deleted = queueSongs().find(songId) ?: return
        songRepository.removeSong(deleted, userId)
        // The room state is synced after the removal so it reflects the shorter queue.
        syncRoomState()
        // Only deletions by blocked users are reported.
        if (isBlockedUser(userId)) {
            getLogManager().report(userId, getRoomId(), RoomAction.SongDeleted(deleted))
        }
    }
}
