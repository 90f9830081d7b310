package com.app.hero.ui.page.live;

public final class LiveSubtitleProvider {
    public static String getSubtitle() {
        // Returns LiveSubtitleModule.subtitle() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(LiveSubtitleModule.subtitle());
    }
}
