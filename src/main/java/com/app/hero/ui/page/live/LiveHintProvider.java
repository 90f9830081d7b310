package com.app.hero.ui.page.live;

public final class LiveHintProvider {
    public static String getHint() {
        // Returns LiveHintModule.hint() through checkNotNullFromProvides; this class holds no state.
        return dagger.internal.Preconditions.checkNotNullFromProvides(LiveHintModule.hint());
    }
}
