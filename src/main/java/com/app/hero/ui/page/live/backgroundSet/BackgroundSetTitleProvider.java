package com.app.hero.ui.page.live.backgroundSet;

import fi.d_2;

public final class BackgroundSetTitleProvider implements aj.a_2 {
    public static String getTitle() {
        // Returns BackgroundSetTitleModule.title() through d_2.d; this class holds no state.
        return d_2.d(BackgroundSetTitleModule.title());
    }
}
