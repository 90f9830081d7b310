package com.app.hero.ui.page.live.audience;

import aj.a_2;

public final class AudienceTitleProvider implements a_2 {
    public static String getTitle() {
        // Returns AudienceTitleModule.title() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceTitleModule.title());
    }
}
