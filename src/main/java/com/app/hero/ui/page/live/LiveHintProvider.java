package com.app.hero.ui.page.live;

public final class LiveHintProvider implements aj.a_2 {
    public static String getHint() {
        // Returns LiveHintModule.hint() through fi.d_2.d; this class holds no state.
        return fi.d_2.d(LiveHintModule.hint());
    }
}
