/*
 * Declares a background-music player: loading, preparing, seeking and fades suspend, while
 * playback, playlist, volume and file-name lookups are plain calls. Progress is published as a
 * StateFlow of CompereState.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow
import q5.LiveBgMusicItem

interface LiveBgMusicPlayer{
    suspend fun load()
    fun pause()
    fun onBgMusicChangedEnd(aBgId: String)
    fun onGetBgMusicFileNameCallBack(aBgId: String): String
    fun release()
    suspend fun fadeOut()
    suspend fun fadeIn()
    fun setVolume(id: Int)
    suspend fun seekTo(id: Int)
    fun addItem(item: LiveBgMusicItem)
    fun getBgFileName(id: Int): String
    fun stopBGM(id: String)
    fun stop()
    fun setPlaylist(list: List<LiveBgMusicItem>)
    fun playBGM(id: String, force: Boolean = false)
    val state: StateFlow<CompereState>
    suspend fun prepare()
}
