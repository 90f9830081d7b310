package com.app.hero.ui.page.live.audience;

import aj.a_2;

public final class AudienceModule implements a_2 {
    /**
     * Every call returns a new AudienceRepository; nothing is cached.
     */
    public static AudienceDependency createModule() {
        return new AudienceRepository();
    }
}
