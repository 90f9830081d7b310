package com.app.hero.ui.page.live.bubble

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomApi

/** The view model that the dependency graph builds for its screen. */
class LuckyBubbleViewModel(
    private val okeLive: LiveRoomApi,
) : ViewModel()
