/*
 * Contract for the host's background-music playlist: list edits and play requests are plain calls,
 * while switch, skip, pause, resume and refresh suspend, and the current state is observed through
 * stateFlow.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow
import music.LiveBgMusicItem

/**
 * 背景音乐播放列表控制器
 */
interface LivePlaylistController {
    // 播放列表状态
    val stateFlow: StateFlow<CompereState>

    // 设置播放列表
    fun setPlaylist(list: List<LiveBgMusicItem>)

    // 添加歌曲
    fun addItem(item: LiveBgMusicItem)

    // 移除歌曲
    fun removeItem(id: String)

    // 播放歌曲
    fun comperePlayBGM(id: String, force: Boolean = false)

    // 切换到指定歌曲
    suspend fun switchTo(id: Int)

    // 跳过当前歌曲
    suspend fun skipSuspend()

    // 暂停
    suspend fun pauseSuspend()

    // 继续
    suspend fun resumeSuspend()

    //刷新
    suspend fun refreshSuspend()

    fun stopAll()

    fun clear()

}
