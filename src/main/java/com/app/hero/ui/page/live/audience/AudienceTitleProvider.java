package com.app.hero.ui.page.live.audience;

public final class AudienceTitleProvider {
    public static String getTitle() {
        // Returns AudienceTitleModule.title() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceTitleModule.title());
    }
}
