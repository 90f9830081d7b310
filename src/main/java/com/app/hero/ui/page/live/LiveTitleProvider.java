package com.app.hero.ui.page.live;

public final class LiveTitleProvider implements aj.a_2 {
    public static String getTitle() {
        // Returns LiveTitleModule.title() through fi.d_2.d; this class holds no state.
        return fi.d_2.d(LiveTitleModule.title());
    }
}
