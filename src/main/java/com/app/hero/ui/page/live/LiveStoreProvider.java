package com.app.hero.ui.page.live;

public final class LiveStoreProvider implements aj.a_2 {
    /**
     * Every call returns a new RoomSongStats; no instance is shared.
     */
    public static LiveSeatManager createStore() {
        return new LiveSeatManager();
    }
}
