/*
 * Declares callbacks for room events (joins, operator changes, song requests and mute toggles) and
 * a companion factory that returns a RoomEventListenerImpl built from Android Resources.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.model.Track

interface RoomEventListener {
  fun onUserJoined(roomUser: Track)
  fun onUserOperatorChanged(roomUser: Track, roomUserOp: Track?)
  fun onSongRequested(roomSong: LiveSong, roomUser: Track)
  fun onUserMuteChanged(loginId: String, mute: Boolean)

  companion object RoomEventListenerFactory {
    fun createListener(resources: Resources): RoomEventListener {
      return RoomEventListenerImpl(resources)
    }
  }
}
