package com.app.hero.ui.page.live.audience;

public final class AudienceHintProvider {
    public static String getHint() {
        // Returns AudienceHintModule.hint() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceHintModule.hint());
    }
}
