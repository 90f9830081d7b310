/*
 * Produces a fresh default LiveLogInfo each time it is invoked.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveLogInfo

internal object DefaultLiveInfoFactory : () -> LiveLogInfo {
    override fun invoke(): LiveLogInfo = LiveLogInfo()
}
