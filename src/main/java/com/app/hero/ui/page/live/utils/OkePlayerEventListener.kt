/*
 * Supplies default OkePlayerListener callbacks that only write a debug log of their arguments, so
 * implementers override just the events they need.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkePlayerListener
import com.mir.okelive.OkePlayerState
import logging.LiveLog

interface OkePlayerEventListener : OkePlayerListener {
  override fun onOkePlayerStateChange(state: OkePlayerState) {
    LiveLog.debug("onOkePlayerStateChange $state")
  }

  override fun onStreamPlayerPlayTimeChange(time: Float) {
    LiveLog.debug("onStreamPlayerPlayTimeChange $time")
  }

  override fun onStreamPlayerStateChange(state: OkePlayerState, time: Float) {
    LiveLog.debug("onStreamPlayerStateChange $state $time")
  }
}
