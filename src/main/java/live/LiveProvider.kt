/*
 * A replaceable provider of Live values, which starts out returning Live.none.
 */
package live

import com.app.hero.model.Live

/**
 * Makes the Live value for code that has no room yet.
 */
private var liveProvider: () -> Live = { Live.none }

fun setLiveProvider(provider: () -> Live) {
    liveProvider = provider
}
