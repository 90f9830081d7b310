/*
 * Static factory returning a new AudienceRepository, typed as AudienceDependency, on each call.
 */
package com.app.hero.ui.page.live.audience;

public final class AudienceModule {
    public static AudienceDependency createModule() {
        return new AudienceRepository();
    }
}
