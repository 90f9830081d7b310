package com.app.hero.ui.page.live.bottomsheet

import androidx.lifecycle.ViewModel
import background.LiveBackgroundProvider
import bottomsheet.LiveBottomSheetDependency
import com.app.hero.ui.page.live.LiveSeatManager
import com.app.hero.ui.page.live.utils.LiveRoomApi
import event.EventBus

/** The view model that the dependency graph builds for its screen. */
class LiveBottomSheetViewModel(
    private val dependency: LiveBottomSheetDependency,
    private val seats: LiveSeatManager,
    private val okeLive: LiveRoomApi,
    private val backgrounds: LiveBackgroundProvider,
    private val eventBus: EventBus,
) : ViewModel()
