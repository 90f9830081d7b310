package com.app.hero.ui.page.live.utils

import logging.LiveLog

/**
 * Releases the shared OkeLiveSdk instance, or only drops one reference when force is false.
 */
internal class ForceReleaseSdkAction(private val force: Boolean) {
    fun invoke(
    ) {
        // Locks on the interned string literal, so any block synchronizing on the same literal
        // excludes this one.
        synchronized("OkeLiveSdk") {
            // With no instance there is nothing to release, and refCount is left alone.
            if (OkeLiveSdk.instance == null) return@synchronized

            // Without force, only release once the last reference is gone
            if (!force) {
                OkeLiveSdk.refCount--
                if (OkeLiveSdk.refCount > 0 && (OkeLiveSdk.isSelfOnMic() || OkeLiveSdk.refCount > 1)) {
                    return@synchronized
                }
            }

            LiveLog.log("force=$force, ref = ${OkeLiveSdk.refCount}")

            OkeLiveSdk.instance?.shutdown()
            OkeLiveSdk.instance = null
            // Nothing holds a released room any more.
            OkeLiveSdk.refCount = 0
        }
    }
}
