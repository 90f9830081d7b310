package com.app.hero.ui.page.live.decorate

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomInfoSoundPlayer
import decorate.DecorateDependency
import gift.LiveRoomDependency

/** The view model that the dependency graph builds for its screen. */
class DecorateViewModel(
    private val dependency: DecorateDependency,
    private val room: LiveRoomDependency,
    private val soundPlayer: LiveRoomInfoSoundPlayer,
) : ViewModel()
