/*
 * Load states for live info: idle, success with info, failure, done.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveInfo

sealed interface UiState {
    object Idle : UiState
    class Success(val info: LiveInfo) : UiState
    class Failure(val throwable: Throwable) : UiState
    object Done : UiState
}
