/*
 * Waits a fixed delay, then hands any buffered SDK messages to the state store in one batch and
 * empties the buffer.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.delay

internal class FlushPendingMessagesAction(
    private val sdk: OkeLiveSdk,
    private val delayMillis: Long,
) {
    suspend fun invoke(
    ) {
        delay(delayMillis)
        // The pending list itself is the lock, so writers that lock the same list cannot add
        // messages between flushPending and clear.
        synchronized(sdk.pendingMessages) {
            if (sdk.pendingMessages.isNotEmpty()) {
                sdk.stateStore.flushPending(sdk.pendingMessages)
                sdk.pendingMessages.clear()
            }
        }
    }
}
