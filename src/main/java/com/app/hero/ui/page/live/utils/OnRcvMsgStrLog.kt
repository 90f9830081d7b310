/*
 * Builds a receive-message log line that includes the raw message string.
 */
package com.app.hero.ui.page.live.utils

internal class OnRcvMsgStrLog(private val msgStr: String) : () -> String {
    override fun invoke(): String {
        return "onRcvMsg msgStr: $msgStr"
    }
}
