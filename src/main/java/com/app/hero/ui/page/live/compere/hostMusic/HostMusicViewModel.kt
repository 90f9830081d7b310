/*
 * Builds the host's music playlist from the device's audio once, when the view model is
 * constructed, and hands it to the room API. Play, pause, stop and volume calls are passed on to
 * that API, whose playlist state is exposed to the screen.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import androidx.lifecycle.ViewModel
import android.content.ContentResolver
import android.provider.MediaStore
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.ui.page.live.utils.CompereState
import com.app.hero.ui.page.live.utils.LiveRoomApi
import dao.BgMusicDao
import hostmusic.SingDependency
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import music.LiveBgMusicItem

/** The host's background music: the device's songs as the room's playlist, and the player's controls. */
class HostMusicViewModel(
    private val dependency: SingDependency,
    private val bgMusicDao: BgMusicDao,
    private val okeLive: LiveRoomApi,
    private val savedStateHandle: SavedStateHandle,
    private val contentResolver: ContentResolver,
) : ViewModel() {
    /** What plays, and whether it does. */
    val state: StateFlow<CompereState> = okeLive.playlist.stateFlow

    /**
     * The projection's order fixes the columns read below: 0 is the id, 1 the title, 2 the file
     * path. A null cursor gives an empty list, and use closes the cursor after reading.
     */
    val playlist: List<LiveBgMusicItem> = contentResolver.query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA), null, null, null,
    )?.use { rows ->
        generateSequence { if (rows.moveToNext()) LiveBgMusicItem(rows.getString(0), rows.getString(1), rows.getString(2)) else null }.toList()
    }.orEmpty().also { okeLive.setBgMusicList(it) }

    /**
     * force makes the piece start again even when it is already playing.
     */
    fun play(id: String) = okeLive.select(id, force = true)

    /**
     * pauseSuspend suspends, so it runs in viewModelScope and this call returns its Job.
     */
    fun pause() = viewModelScope.launch { okeLive.pauseSuspend() }

    fun stop() = okeLive.stopBgMusic()

    fun setVolume(volume: Float) = okeLive.setBgmVolume(volume)
}
