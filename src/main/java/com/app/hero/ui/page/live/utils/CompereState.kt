/*
 * Snapshot of background-music playback whose position is a StateFlow, so copies keep observing
 * the same live value.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

data class CompereState(
  val loopMode: LoopMode,
  val amationId: Int? = null,
  val isPlaying: Boolean = false,
  val bgmId: String? = null,
  val bgmPosition: StateFlow<Int>,
  val bgmDuration: Int = 0
)
