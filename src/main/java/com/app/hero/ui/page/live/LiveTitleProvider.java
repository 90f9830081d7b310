package com.app.hero.ui.page.live;

public final class LiveTitleProvider {
    public static String getTitle() {
        // Returns LiveTitleModule.title() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(LiveTitleModule.title());
    }
}
