package com.app.hero.ui.page.live;

public final class LiveSubtitleProvider implements aj.a_2 {
    public static String getSubtitle() {
        // Returns LiveSubtitleModule.subtitle() through fi.d_2.d; this class holds no state.
        return fi.d_2.d(LiveSubtitleModule.subtitle());
    }
}
