package com.app.hero.ui.page.live.gift

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomApi
import event.EventBus
import gift.LiveRoomDependency
import repository.UserRepository

/** The view model that the dependency graph builds for its screen. */
class LiveGiftViewModel(
    private val room: LiveRoomDependency,
    private val okeLive: LiveRoomApi,
    private val eventBus: EventBus,
    private val users: UserRepository,
) : ViewModel()
