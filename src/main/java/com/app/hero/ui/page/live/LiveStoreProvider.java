/*
 * Static factory returning a new LiveSeatManager on every call, with no caching.
 */
package com.app.hero.ui.page.live;

public final class LiveStoreProvider {
    public static LiveSeatManager createStore() {
        return new LiveSeatManager();
    }
}
