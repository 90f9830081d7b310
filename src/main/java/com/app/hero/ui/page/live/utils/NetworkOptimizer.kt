package com.app.hero.ui.page.live.utils

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.LiveRepository

/** The view model that the dependency graph builds for its screen. */
class NetworkOptimizer(
    private val okeLive: LiveRoomApi,
    private val repository: LiveRepository,
) : ViewModel()
