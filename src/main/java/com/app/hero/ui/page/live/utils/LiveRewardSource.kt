/*
 * Contract for the room's audio side: the singer's mixing settings as properties, one-shot sound
 * effects, a mini game driven by suspending open, close, pause, resume and select calls, the
 * background music list, and flows of music, player and mic-link state.
 */
package com.app.hero.ui.page.live.utils

import audio.AudioSettings
import effect.SoundEffect
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import music.MusicItem
import video.VideoPlayer

/** The room's sound: the singer's audio settings, effects, games, background music and video. */
interface LiveRewardSource {
    val audioSettings: AudioSettings
    var reverbGain: Float
    var phoneMonitorOn: Boolean
    var useLeadSong: Boolean
    var leadSongPublic: Boolean
    val volume: Float
    fun playEffect(item: SoundEffect)
    fun stopEffects()
    suspend fun openGame()
    suspend fun closeGame()
    suspend fun pauseGame()
    suspend fun resumeGame()
    suspend fun selectGame(id: Int)
    fun playItem(id: String?, force: Boolean)
    fun removeItem(id: String)
    fun setBgMusicList(list: List<MusicItem>)
    fun stopBgMusic()
    /**
     * Nullable, so callers must handle a source with no background music state.
     */
    fun getBgMusicState(): StateFlow<BgMusicState>?
    fun getPlayerEvents(): SharedFlow<MtvPlayerEvent>
    /**
     * Nullable like the music state; callers must handle a missing mic-link state.
     */
    fun getSessionState(): StateFlow<SessionState>?
    fun getVideoPlayer(): VideoPlayer?
    fun setBgmVolume(value: Float)
    fun setLeadSongPath(path: String)
    fun setLiveSysVolume(volume: Float)
    fun getVoiceVolume(): Float
    fun isMicEnabled(): Boolean
    fun reset()
}
