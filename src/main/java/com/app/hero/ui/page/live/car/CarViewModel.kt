package com.app.hero.ui.page.live.car

import androidx.lifecycle.ViewModel
import car.GiftDependency

/** The view model that the dependency graph builds for its screen. */
class CarViewModel(
    private val dependency: GiftDependency,
) : ViewModel()
