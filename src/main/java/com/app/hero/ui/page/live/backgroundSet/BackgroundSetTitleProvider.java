package com.app.hero.ui.page.live.backgroundSet;

import dagger.internal.Preconditions;

public final class BackgroundSetTitleProvider {
    public static String getTitle() {
        // Returns BackgroundSetTitleModule.title() through checkNotNullFromProvides; this class holds no state.
        return Preconditions.checkNotNullFromProvides(BackgroundSetTitleModule.title());
    }
}
