/*
 * Holds the live drawer's screen state, which starts as Idle.
 */
package com.app.hero.ui.page.live.audience

import common.UiState

data class LiveDrawerViewState constructor(val state: UiState = UiState.Idle)
