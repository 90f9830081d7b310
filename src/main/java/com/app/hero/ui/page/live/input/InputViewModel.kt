package com.app.hero.ui.page.live.input

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomApi

/** The view model that the dependency graph builds for its screen. */
class InputViewModel(
    private val okeLive: LiveRoomApi,
) : ViewModel()
