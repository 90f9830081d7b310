package com.app.hero.ui.page.live;

/**
 * LiveActivityBase casts the result of generatedComponent() to this type to inject a LiveActivity.
 */
public interface LiveActivityInjector {
    void injectLiveActivity(LiveActivity liveActivity);
}
