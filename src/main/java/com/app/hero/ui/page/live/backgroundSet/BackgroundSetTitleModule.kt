package com.app.hero.ui.page.live.backgroundSet

import androidx.activity.ComponentActivity

/** The view-model key of the background picker's view model. */
object BackgroundSetTitleModule {
    @JvmStatic
    fun title() = "com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetViewModel"
}

/** The room's background picker. */
class LiveBackgroundSetActivity : ComponentActivity()

/** What the background picker asks of its view model. */
sealed interface BackgroundSetIntent {
    class ApplyBackground(val index: Int, val onComplete: () -> Unit) : BackgroundSetIntent
}
