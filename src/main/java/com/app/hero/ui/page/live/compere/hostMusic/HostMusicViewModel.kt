package com.app.hero.ui.page.live.compere.hostMusic

import androidx.lifecycle.ViewModel
import android.content.ContentResolver
import androidx.lifecycle.SavedStateHandle
import com.app.hero.ui.page.live.utils.LiveRoomApi
import dao.BgMusicDao
import hostmusic.SingDependency

/** The view model that the dependency graph builds for its screen. */
class HostMusicViewModel(
    private val dependency: SingDependency,
    private val bgMusicDao: BgMusicDao,
    private val okeLive: LiveRoomApi,
    private val savedStateHandle: SavedStateHandle,
    private val contentResolver: ContentResolver,
) : ViewModel()
