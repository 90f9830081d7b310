package com.app.hero.ui.page.live.audience;

public final class AudienceLabelProvider {
    public static String getLabel() {
        // Returns AudienceLabelModule.label() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(AudienceLabelModule.label());
    }
}
