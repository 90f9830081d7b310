package com.app.hero.ui.page.live.utils

import clock.ServerClock
import com.app.hero.model.LiveSong
import com.app.hero.model.Track

data class LmState(
  val lmSong: LiveSong,
  val lmMaxCount: Int = 0,
  val lmOn: Boolean = false,
  val lmRole: RoleType,
  val lmUser: List<Track> = emptyList(),
  val lmRequestUser: List<Track> = emptyList(),
  val lmMute: Map<Long, Boolean> = emptyMap(),
  val lmAllMute: Boolean = false,
  val lmKey: Int = 0,
  val lmNewRequest: Int = 0,
) {
  fun isAllMute(): Boolean {
    return lmAllMute
  }

  /**
   * With lmMaxCount at its default of 0, even an empty lmUser counts as full.
   */
  fun isFull(): Boolean {
    return lmUser.size >= lmMaxCount
  }

  fun isOnline(): Boolean {
    return lmOn
  }

  // a user without an own entry follows the all-mute switch
  fun isMuted(userId: Long = ServerClock.TimeNow()): Boolean {
    return lmMute[userId] ?: lmAllMute
  }

  /**
   * Counts pending entries in lmRequestUser; lmNewRequest is not used here.
   */
  val requestCount: Int
    get() = lmRequestUser.size
}
