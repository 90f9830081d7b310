package com.app.hero.ui.page.live.backgroundSet

import androidx.activity.ComponentActivity

/** The view-model key of the background picker's view model. */
object BackgroundSetTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel"
}

/** The room's background picker. */
class LiveBackgroundSetActivity : ComponentActivity()
