package com.app.hero.ui.page.live.car

import androidx.lifecycle.ViewModel
import car.GiftDependency
import com.app.hero.ui.page.live.utils.LiveRoomApi

/** The view model that the dependency graph builds for its screen. */
class LiveCarViewModel(
    private val dependency: GiftDependency,
    private val okeLive: LiveRoomApi,
) : ViewModel()
