package com.app.hero.ui.page.live.leadSing

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomApi
import leadsing.LeadSingDependency

/** The view model that the dependency graph builds for its screen. */
class LeadSingViewModel(
    private val dependency: LeadSingDependency,
    private val okeLive: LiveRoomApi,
) : ViewModel()
