package com.app.hero.ui.page.live.utils

import audio.AudioStateListener
import com.app.hero.model.LiveSong
import com.app.hero.model.SongLive
import com.app.hero.model.SongMode
import com.app.hero.model.toJsonSafely
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LevelItem
import com.app.hero.ui.page.live.LiveSongMapper
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueSong
import com.mir.kaudio.KAudio
import dao.LiveDao
import datasource.CountMap
import entity.StatsValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.c0_2
import kotlinx.coroutines.flow.g_2
import kotlinx.coroutines.flow.m0_2
import kotlinx.coroutines.flow.y_2
import logs.LogCategory
import report.PlaybackReporter

class OkeLiveSdk: LiveListenerAdapter, LiveRoomApi, LiveContext,
    VolumeControl, AudioStateListener, KAudio.HeadSetStateListener, OkePlayerEventListener {

    companion object : LiveRoomApi2{

        private var __instance: OkeLiveSdk? = null

        // number of initialize/acquire calls holding the instance
        private var __count = 0

        fun initialize(liveContext: LiveContext): LiveRoomApi {
            val sdk: OkeLiveSdk
            // Both initialize and acquire lock on the same string literal, so the count and
            // instance check never interleave. Every call adds one to the count, even when an
            // instance already exists.
            synchronized("OkeLiveSdk") {
                sdk = __instance ?: OkeLiveSdk(liveContext).also { it.flushSession() }
                ++__count
            }
            return sdk
        }

        fun acquire(): LiveRoomApi {
            val sdk: OkeLiveSdk
            synchronized("OkeLiveSdk") {
                // Throws IllegalStateException when nothing has been initialized yet; the count is
                // then left unchanged.
                sdk = checkNotNull(__instance) { "no OkeLive instance yet, call fun initialize(_context: OkeLiveContext) first" }
                ++__count
            }
            return sdk
        }

        private fun refreshCacheInstance(force: Boolean){
            // Runs on the IO dispatcher in GlobalScope, so release2 returns before the release
            // finishes and the work is tied to no screen's lifecycle.
            GlobalScope.launch(Dispatchers.IO) {
                ForceReleaseSdkAction(force).invoke(this)
            }
        }


        /**
         * Each companion accessor falls back to a neutral value when no instance exists: false,
         * the default member role, index 0, room 0 or the default level item.
         */
        override fun isMuted(userId: String): Boolean {
            return __instance?.isMuted(userId) ?: false
        }

        fun getCurrentUser(): UserRole? {
            return  __instance?.getCurrentUserState() ?: UserRole.MemberRole.Default

        }

        override fun isSelfOnMic(): Boolean {
            return __instance?.isSelfOnMic()?: false
        }

        fun getUserIndex(uid: Long): Int {
            return __instance?.getUserIndex(uid)?: 0
        }

        override fun getLiveUser(usrId: String): UserRole? {
            return __instance?.getLiveUser(usrId) ?: UserRole.MemberRole.Default
        }

        override fun getRoomId(): Int {
            return __instance?.getRoomId()?:0
        }

        override fun updateBlockState(userId: String, addOrDel: Boolean) {
            __instance?.updateBlockState(userId, addOrDel)
        }
        override fun getLevelInfo(level: Int): LevelItem? {
            return __instance?.getLevelInfo(level) ?: LevelItem.default()
        }

        override fun sendMessage(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
            __instance?.sendMessage(msg , flag , *tgtIds)
        }
    }

    private var muted = false
    private var mode = 0
    private var mixEnabled = false
    private var audioCache = 0f
    private var config: LevelCfg? = null
    private var playerAudio: BgMusicPlayer? = null
    private val delegate: LiveContext
    private val audioDelegate: SoundPlayer
    private val queryFlow: y_2<String>
    private val userCache: LiveUserCache
    private val liveEvents: m0_2<RoomEvent>
    private val songListFlow: g_2<List<LiveSong>>
    private val songSubmitted: c0_2<GiftEvent>

    override fun getAiqaManager(): AiChallengeManager? {
        return delegate.getAiqaManager()
    }

    override fun getLiveDao(): LiveDao {
        return delegate.getLiveDao()
    }

    override suspend fun checkPermission(id: Long): Boolean {
        val checkPermission = userCache.existsUsers(longArrayOf(id))
        return  checkPermission
    }


    override fun removeItem(id: String) {
        playerAudio?.stopBGM(id)
    }


    override fun addListener(listener: LiveEventSource.LiveEventListener) {
        listeners.add(listener)
    }

    suspend fun refreshRoom() {
        return audioDelegate.stop()
    }

    override fun removeListener(listener: LiveEventSource.LiveEventListener) {
        listeners.remove(listener)
    }

    override fun observeSongList(): g_2<List<LiveSong>> {
        return songListFlow
    }

    override fun onBgMusicChangedEnd(aBgId: String?) {
        playerAudio?.onBgMusicChangedEnd(aBgId)
    }

    override fun onGetBgMusicFileNameCallBack(aBgId: String?): String? {
        return playerAudio?.onGetBgMusicFileNameCallBack(aBgId)
    }

    override fun onGetSongFileName(aSong: QueueSong?): String? {
        // Returns null when there is no song or it does not map to a queue item.
        val song = aSong?.asRoomSong()?.let { LiveSongMapper.toQueueItem(it) }
        return if (song != null) {
            getMediator().resolveFileName(song)
        } else null
    }


    override fun onPlayAmbientEnd(atId: Int) {
        playerAudio?.setVolume(atId)
    }

    override fun onPlayAmbientToneCallBack(atId: Int): String? {
        return playerAudio?.getBgFileName(atId)
    }

    override fun onPlayerStateChange(isSing: Boolean, aState: Int) {
        // Only state 5 reports playback, with the current song's URL and audio settings; every
        // other state is ignored.
        if (5 == aState) {
            val song = currentSongState().value
            PlaybackReporter.report(
                song?.getUrl(),
                getVoiceVolume(),
                getTempo(),
                getVolume(),
                getKey(),
                isOrgSongOpen()
            )
        }
    }

    override fun onStreamPlayerPlayTimeChange(playTime: Float) {
        super.onStreamPlayerPlayTimeChange(playTime)
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState?, playTime: Float) {
        super.onStreamPlayerStateChange(state, playTime)
    }

    override fun onUpdateCacheUserInfo(users: LongArray?) {
        // A null array is ignored. Clearing runs later in the scope, so the cache may still hold
        // these users right after this returns.
        users ?: return
        launchInScope {
            userCache.clearCache(*users, clearFirst = true)
        }
    }

    override fun playItem(id: String?, force: Boolean) {
        playerAudio?.playBGM(id, force)
    }

    override fun applyConfig(cfg: LevelCfg) {
        config = cfg
    }

    override fun getCountMap(): CountMap<Int, StatsValue> {
        // Counts are scoped by room, family and whatever query the flow holds at the moment of the
        // call.
        return getLiveDao().getCounts(getRoomId(), getFamilyIdentity(), queryFlow.value)
    }

    override fun getLevelInfo(level: Int): LevelItem? {
        // Falls back to the default item both before any config is applied and when the config has
        // no entry for this level.
        return config?.getConfig(level) ?: LevelItem.default()
    }

    override fun getSong(iid: Long): LiveSong? {
       return getSongMap().findByKey(iid)
    }

    override fun observeMessages(): m0_2<RoomEvent> {
        return liveEvents
    }

    override fun kickUser(userId: Long){
        getLiveHandle().deleteUser(userId)
    }

    override fun release2(force:Boolean){
        refreshCacheInstance(force)
    }

    override fun setMuted2(muted: Boolean) {
        this.muted = muted
    }

    override fun observeEvents(): c0_2<GiftEvent> {
        return songSubmitted
    }

    override fun setSong(info: SongLive) {
        launch {
            // A user who may not order songs is dropped silently, before any song object is built.
            if (cannotOrderSong(selfRoomUser())) {
                return@launch
            }
            val song = RoomSong(selfRoomUser(), info, info.getSingType(), info.getMicType(), info.getDuration2(),chargingId = livePay().getCharging())
            // If the song cannot be serialized, nothing is sent and nothing is logged.
            val json = song.toJsonSafely() ?: return@launch
            val bytes = json.toByteArray()
            // chorus songs carry the chorus count, solo songs may carry the play flag (3)
            val chorusCount: Byte = if (song.getSingType() == SongMode.Normal || !livePay().isChorusSupported()) 0 else livePay().getChorusMaxCount()
            val playFlag: Byte = if (song.getSingType() == SongMode.Chorus || song.hasVideo() || !livePay().isMicrophoneOn()) {
                0x0
            } else {
                0x1
            }
            getLiveHandle()
                .addSong2(bytes, songCode(), chorusCount, (playFlag * 0x3).toByte())
            getLogManager().log(LogCategory.Live.Song.ADD) { "room ${getRoomId()} add song $song" }
        }
    }

    fun setMixEnabled(enabled: Boolean) {
        mixEnabled = enabled
    }

    fun setVolume3(cache: Float) {
        audioCache = cache
    }

    fun exitSession() {
        launchInScope {
            getLiveHandle().exit()
        }
    }

    fun setMode(value: Int) {
        mode = value
    }

}
