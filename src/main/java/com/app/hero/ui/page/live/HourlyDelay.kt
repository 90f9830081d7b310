/*
 * Suspends the collect scope by calling delay with the fixed value 3600.
 */
package com.app.hero.ui.page.live

import coroutine.CollectScope
import coroutine.delay

internal suspend fun CollectScope.HourlyDelay() = delay(3600)
