/*
 * Holds the host's music playlist in memory and tracks which piece is playing and where, as a
 * state flow for the UI. Playback calls and the SDK's end-of-piece callback choose the next piece
 * from the list by loop mode. The position flow is shared into the state as bgmPosition.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkeLive
import dao.BgMusicDao
import i6.RoomRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import music.LiveBgMusicItem

/**
 * The host's background music: a playlist, the piece playing, its position and volume. The room's
 * SDK plays the piece whose file this names.
 */
internal class ComperePresenter(
    private val roomId: Int,
    private val bgMusicDao: BgMusicDao,
    private val scope: CoroutineScope,
    private val liveSdk: OkeLive,
    private val repository: RoomRepository,
) : LiveBgMusicPlayer, LivePlaylistController {
    private val items = mutableListOf<LiveBgMusicItem>()
    private val position = MutableStateFlow(0)
    /**
     * Loop mode starts as All, and bgmPosition reads the position flow, so seeks show in the state
     * without copying it.
     */
    private val mutableState = MutableStateFlow(CompereState(loopMode = LoopMode.All, bgmPosition = position.asStateFlow()))
    private var volume = 100

    override val state: StateFlow<CompereState> get() = mutableState
    override val stateFlow: StateFlow<CompereState> get() = mutableState

    override suspend fun load() = prepare()

    /**
     * Only resets the position; the playlist and the chosen piece stay as they are.
     */
    override suspend fun prepare() {
        position.value = 0
    }

    override fun setPlaylist(list: List<LiveBgMusicItem>) {
        items.clear()
        items += list
    }

    override fun addItem(item: LiveBgMusicItem) {
        items += item
    }

    override fun removeItem(id: String) {
        items.removeAll { it.id == id }
        // Removing the current piece also stops playback.
        if (mutableState.value.bgmId == id) stopBGM(id)
    }

    override fun playBGM(id: String, force: Boolean) {
        // A piece already playing starts again only when forced.
        if (!force && mutableState.value.isPlaying && mutableState.value.bgmId == id) return
        // Ids not in the list are ignored, so setPlaylist or addItem has to come first.
        if (items.none { it.id == id }) return
        position.value = 0
        mutableState.update { it.copy(bgmId = id, isPlaying = true) }
    }

    override fun comperePlayBGM(id: String, force: Boolean) = playBGM(id, force)

    override fun stopBGM(id: String) {
        if (mutableState.value.bgmId == id) stop()
    }

    override fun stop() = mutableState.update { it.copy(bgmId = null, isPlaying = false) }

    override fun pause() = mutableState.update { it.copy(isPlaying = false) }

    override fun onBgMusicChangedEnd(aBgId: String) {
        // The next piece follows the loop mode: the same again, or the next in the list.
        val next = when (mutableState.value.loopMode) {
            LoopMode.One -> aBgId
            else -> items.getOrNull(items.indexOfFirst { it.id == aBgId } + 1)?.id ?: items.firstOrNull()?.id
        }
        // With [a, b, c] in All or Shuffle, the end of c gives index 3, which is empty, so a
        // plays; an unknown id gives index 0, the first item; an empty list stops. In One the same
        // id plays again, or nothing changes if it has left the list.
        if (next != null) playBGM(next, force = true) else stop()
    }

    /**
     * An unknown id gives an empty file name.
     */
    override fun onGetBgMusicFileNameCallBack(aBgId: String): String = items.firstOrNull { it.id == aBgId }?.url.orEmpty()

    /**
     * Here the argument is a list index, not a piece id.
     */
    override fun getBgFileName(id: Int): String = items.getOrNull(id)?.url.orEmpty()

    override fun setVolume(id: Int) {
        volume = id
    }

    override suspend fun seekTo(id: Int) {
        position.value = id
    }

    override suspend fun fadeOut() = pause()

    /**
     * Resumes only when a piece is chosen.
     */
    override suspend fun fadeIn() = mutableState.update { it.copy(isPlaying = it.bgmId != null) }

    override suspend fun switchTo(id: Int) {
        items.getOrNull(id)?.let { playBGM(it.id, force = true) }
    }

    override suspend fun skipSuspend() {
        // Skipping acts like the current piece ending, so the loop mode picks the next one; with
        // nothing chosen it does nothing.
        mutableState.value.bgmId?.let(::onBgMusicChangedEnd)
    }

    override suspend fun pauseSuspend() = pause()

    override suspend fun resumeSuspend() = fadeIn()

    override suspend fun refreshSuspend() = prepare()

    override fun stopAll() = stop()

    override fun clear() {
        items.clear()
        stop()
    }

    override fun release() = clear()
}
