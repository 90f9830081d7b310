package com.app.hero.ui.page.live.utils

import account.ServerClock
import com.app.hero.model.LiveSong
import com.app.hero.model.Track

data class LmState(
  val song: LiveSong,
  val maxCount: Int = 0,
  val online: Boolean = false,
  val role: RoleType,
  val users: List<Track> = emptyList(),
  val requestUsers: List<Track> = emptyList(),
  val mute: Map<Long, Boolean> = emptyMap(),
  val allMute: Boolean = false,
  val key: Int = 0,
  val newRequest: Int = 0,
) {
  fun isAllMute(): Boolean {
    return allMute
  }

  /**
   * With maxCount at its default of 0, even an empty users counts as full.
   */
  fun isFull(): Boolean {
    return users.size >= maxCount
  }

  fun isOnline(): Boolean {
    return online
  }

  // a user without an own entry follows the all-mute switch
  fun isMuted(userId: Long = ServerClock.getUserId()): Boolean {
    return mute[userId] ?: allMute
  }

  /**
   * Counts pending entries in requestUsers; newRequest is not used here.
   */
  val requestCount: Int
    get() = requestUsers.size
}
