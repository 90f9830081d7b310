package com.app.hero.ui.page.live.audience;

import aj.a_2;

public final class AudienceLabelProvider implements a_2 {
    public static String getLabel() {
        // Returns AudienceLabelModule.label() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceLabelModule.label());
    }
}
