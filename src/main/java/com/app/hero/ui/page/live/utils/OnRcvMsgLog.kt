/*
 * Builds a receive-message log line carrying the queue user's id, or null.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.QueueUser

internal class OnRcvMsgLog(private val user: QueueUser?) : () -> String {
    override fun invoke(): String {
        return "onRcvMsg ${user?.userId}"
    }
}
