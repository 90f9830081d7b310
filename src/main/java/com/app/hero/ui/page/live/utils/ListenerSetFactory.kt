/*
 * Produces a new, empty copy-on-write set of live event listeners on each invocation.
 */
package com.app.hero.ui.page.live.utils

import java.util.concurrent.CopyOnWriteArraySet

internal object ListenerSetFactory : Function0<CopyOnWriteArraySet<LiveEventSource.LiveEventListener>> {
    override fun invoke(): CopyOnWriteArraySet<LiveEventSource.LiveEventListener> = CopyOnWriteArraySet()
}
