/*
 * Static factory that passes liveContext to the module's provideRoomApi; checkNotNullFromProvides
 * rejects a null result with a NullPointerException.
 */
package com.app.hero.ui.page.live;

import com.app.hero.ui.page.live.utils.LiveContext;
import com.app.hero.ui.page.live.utils.LiveRoomInfoProvider;

public final class LiveSessionProvider {
    public static LiveRoomInfoProvider createSession(ViewModelModule roomIdProvider, LiveContext liveContext) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(roomIdProvider.provideRoomApi(liveContext));
    }
}
