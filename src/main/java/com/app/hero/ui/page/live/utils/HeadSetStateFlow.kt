/*
 * Adapts KAudio headset callbacks into a cold Flow; each collector registers its own listener and
 * unregisters it when collection ends.
 */
package com.app.hero.ui.page.live.utils

import com.mir.kaudio.KAudio
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import logging.LiveLog

// Emits the current headset state, then every change until the collector stops.
fun headSetStateFlow(): Flow<Boolean> {
  return channelFlow {
    emitHeadSetState(KAudio.isHeadSetOn())
    val listener = KAudio.HeadSetStateListener { isOn ->
      emitHeadSetState(isOn)
    }
    KAudio.addHeadSetStateListener(listener)
    // Suspends until collection ends, keeping the listener registered; then removes it.
    awaitClose {
      KAudio.removeHeadSetStateListener(listener)
    }
  }
}

private fun ProducerScope<Boolean>.emitHeadSetState(isOn: Boolean) {
  // Blocks the caller while the buffer is full; failures such as a closed channel are logged, not
  // thrown.
  trySendBlocking(isOn).onFailure { LiveLog.error(it) }
}
