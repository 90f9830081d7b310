package com.app.hero.ui.page.live.utils

import android.content.Context
import avatar.AvatarManager
import com.app.hero.model.ApiResult
import com.app.hero.model.Live
import com.app.hero.model.ResourceMarker
import com.app.hero.model.toJsonSafely
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelItem
import com.app.hero.ui.page.live.LiveInfo
import com.mir.kaudio.KAudio
import config.AiQaSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import log.LogManager
import media.AudioFocusManager
import media.AudioSessionListener
import music.MusicItem
import player.FallbackPlayer
import request.UserRequest
import util.IdUtils
import video.VideoPlayer

/**
 * LiveContext is delegated to liveContext, so any member not overridden here forwards there
 * unchanged.
 */
class OkeLiveSdk(
    private val liveContext: LiveContext
) : LiveListenerAdapter(), LiveRoomApi, LiveContext by liveContext, VolumeControl,
    AudioSessionListener, KAudio.HeadSetStateListener,
    OkePlayerEventListener {

    private var config: LevelCfg? = null

    // Room state
    private var currentRoomId = 0
    private var joined = false
    private var micEnabled = false
    private var currentRoom: RoomUser

    // Volume
    private val audioDelegate: SoundPlayer
    override val volume: Float get() = audioDelegate.volume
    override suspend fun getMicVolume(): Float = audioDelegate.getMicVolume()
    override suspend fun getSystemVolume(): Float = audioDelegate.getSystemVolume()
    override suspend fun setMicVolume(volume: Float) = audioDelegate.setMicVolume(volume)
    override suspend fun setSystemVolume(volume: Float) = audioDelegate.setSystemVolume(volume)

    // Sub-modules
    private var youTubeManager: YouTubeManager? = null
    private var audioPlayer: LiveRoomSession? = null
    private var audioController: LiveBgMusicPlayer? = null
    private var audioEngine: LiveAudioEngine? = null
    private var fallbackPlayer: FallbackPlayer? = null

    // Room data
    private val userStore: LiveUserStore
    private val liveInfoState: StateFlow<LiveInfo>
    private val currentSongState: StateFlow<LiveCurrentSong>
    private val liveState: StateFlow<Live>
    private val onlineCount: Flow<Int>
    private val queueCount: Flow<Int>
    private val heat: Flow<Int>
    private val playerEvents: SharedFlow<MtvPlayerEvent>

    // == Audio Player Events ==
    override fun addResource(resource: ResourceMarker) {
        // Playback is launched asynchronously, so a playResource failure is not reported to the
        // caller.
        launchInScope { getSoundManager().playResource(resource) }
    }

    override fun reset() {
        launchInScope {
            // The emit runs inside launchInScope, so reset() returns before Empty reaches
            // collectors.
            _playerEvent.emit(MtvPlayerEvent.Empty)
        }
    }

    override fun getLogManager(): LogManager {
        return liveContext.getLogManager()
    }

    fun isJoined(): Boolean {
        return joined
    }

    override fun moveSong(iid: Long, index: Long) {
        activeLive().moveSong(iid, index)
    }

    override fun getLevelInfoByIcon(levelIcon: String): LevelItem {
        // Returns LevelItem.empty() when config is null or no icon matches. If icons repeat, the
        // first match in configMap order wins.
        return this.config?.configMap?.values?.firstOrNull {
            it.icon == levelIcon
        } ?: LevelItem.empty()
    }

    override fun loadUser(scope: CoroutineScope, userId: Long) {
        userStore.load(userId, scope)
    }

    override fun stopSing() {
        activeLive().stopSing()
    }

    override fun stopBgMusic() {
        // Does nothing while audioController is null, and the same holds for setBgMusicList.
        audioController?.stop()
    }

    override fun getAudioFocusManager(): AudioFocusManager {
        return liveContext.getAudioFocusManager()
    }

    override fun getLive(): StateFlow<Live> {
        return liveState
    }

    override fun setLeadSongPath(path: String) {
        activeLive().setLeadSongFilePath(path, 3)
    }

    override fun addIgnoredUsers(list: List<String>) {
        ignoredUsers().addAll(list)
    }

    override fun getRepository(): RoomUserInfoRepo {
        return liveContext.getRepository()
    }

    override fun refreshRoomSession() {
        // Does nothing while audioPlayer is null.
        audioPlayer?.refresh()
    }

    override fun getCurrentSong(): StateFlow<LiveCurrentSong> {
        return currentSongState
    }

    override fun setLiveSysVolume(volume: Float) {
        activeLive().setSysVolume(volume)
    }

    fun getCurrentUserState(): LiveUserState {
        return getLiveUser(currentRoom.userId)
    }

    override fun giveUpSing() {
        activeLive().giveupSing()
    }

    override fun getMessageChannel(): MessageChannel {
        return messageChannel()
    }

    override fun getHeat(): Flow<Int> {
        return heat
    }

    override fun getOnlineCount(): Flow<Int> {
        return onlineCount
    }

    /**
     * Null until audioPlayer is set, so callers must handle a missing session.
     */
    override fun getSessionState(): StateFlow<SessionState>? {
        return audioPlayer?.getSessionState()
    }

    override fun getPlayerEvents(): SharedFlow<MtvPlayerEvent> {
        return playerEvents
    }

    /**
     * Null until audioController is set, so callers must handle a missing controller.
     */
    override fun getBgMusicState(): StateFlow<BgMusicState>? {
        return audioController?.getBgMusicState()
    }

    override fun setBgMusicList(list: List<MusicItem>) {
        audioController?.setPlaylist(list)
    }

    override fun isMicEnabled(): Boolean {
        return micEnabled
    }

    override fun getQueueCount(): Flow<Int> {
        return queueCount
    }

    override fun getFollowState(userId: String): Flow<Boolean> {
        // The string id goes through IdUtils.parseId before the lookup in userStore.
        return userStore.followState(IdUtils.parseId(userId))
    }

    override fun getSongVotes(iid: Long): Flow<Int> {
        return songRepository().observeVotes(iid)
    }

    override fun getLiveInfoFlow(): StateFlow<LiveInfo> {
        return liveInfoState
    }

    override suspend fun updateUser(id: Long, data: UserRequest): ApiResult {
        return userStore.update(id, data)
    }

    override fun getContext(): Context {
        return liveContext.getContext()
    }

    override fun getRoomId(): Int {
        return currentRoomId
    }

    override fun getSoundManager(): SoundPlayer {
        return liveContext.getSoundManager()
    }

    override fun getVideoPlayer(): VideoPlayer? {
        return youTubeManager?.getVideoPlayer()
    }

    // == Room Lifecycle ==
    override fun exit() {
        runGuarded {
            val liveInfo = getLiveInfo()
            // Stamped with wall-clock milliseconds before any room state below is changed.
            peekCurrentSongInfo().setInTime(System.currentTimeMillis())
            // Captured before setMode(liveInfo.roomId) runs below, so this compares the room id
            // held when exit started against the id in liveInfo.
            val isKicked = getRoomId() == liveInfo.roomId
            _roomEvent.update { RoomEvent.Closed }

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

            // The arguments are positional, so their order must match the RoomUser constructor
            // exactly: status comes before description, and carIcon before carEffect.
            val user = RoomUser(
                userId, userName, userAvatar, gender, level, settingsLevel, settingsLevelName, title, status,
                description, carName, carIcon, carEffect, carId, decorateFrame, decorateBadge
            )
            // Replaced before setMode runs, so getCurrentUserState reads this user's userId from
            // here on.
            currentRoom = user

            setMode(liveInfo.roomId)

            if (isKicked) {
                _roomEvent.update { RoomEvent.Kicked }
            } else {
                // Runs only when not kicked. getRoomId() is read after setMode, so these calls use
                // the room id as it stands after the mode change.
                val songs = songRepository()
                songs.prepare(getRoomId())
                songs.loadQueue(getRoomId())
                songs.loadHistory(getRoomId())
                songs.sync()

                peekRoomRepository().updateCacheDuration(liveInfo.uInfoCacheDur)

                peekStateStore().sendSystemMessage(liveInfo)
            }

            liveHandle.exit()
            // Closed is set again after liveHandle.exit(), which replaces any Kicked value set
            // above.
            _roomEvent.update { RoomEvent.Closed }

            liveHandle.apply {
                // Null when toJsonSafely returns null, and that null is passed on to
                // peekHandleRoomData.
                val data = user.toJsonSafely()?.toByteArray(Charsets.UTF_8)
                setUrl(liveInfo.wsUrl)
                setHeartbeatTime(liveInfo.heartbeatTime)
                setKStartBufTime(liveInfo.startBufTime)
                // Any nonzero result from peekHandleRoomData is reported as Muted; zero leaves the
                // Closed event in place.
                if (peekHandleRoomData(liveInfo.roomId, peekRoomTimestamp(), data) != 0) {
                    _roomEvent.update { RoomEvent.Muted }
                }
            }
        }
    }
}
