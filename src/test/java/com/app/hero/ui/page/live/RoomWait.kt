/*
 * Shared helpers for the live tests: a looper-driven wait and the room engine accessor.
 */
package com.app.hero.ui.page.live

import android.os.Looper
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper, its clock moving, until done or about ten seconds have passed. */
internal fun waitUntil(done: () -> Boolean) {
    // Returns silently on timeout, so the caller's next assertion reports the failure.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(20)
    }
}

/** The room engine that the screens run. */
internal fun sdk() = OkeLiveSdk.instance!!
