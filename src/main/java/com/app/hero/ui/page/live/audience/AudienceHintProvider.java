package com.app.hero.ui.page.live.audience;

import aj.a_2;

public final class AudienceHintProvider implements a_2 {
    public static String getHint() {
        // Returns AudienceHintModule.hint() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceHintModule.hint());
    }
}
