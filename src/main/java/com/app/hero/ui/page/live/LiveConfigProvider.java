/*
 * Static factory that returns the module's provideDefaultRoomApi result; checkNotNullFromProvides
 * turns a null result into a NullPointerException.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveRoomInfoProvider;

public final class LiveConfigProvider {
    public static LiveRoomInfoProvider createConfig(ViewModelModule roomIdProvider) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(roomIdProvider.provideDefaultRoomApi());
    }
}
