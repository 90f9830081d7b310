/*
 * Declares the method through which the background picker activity receives its injected
 * dependencies.
 */
package com.app.hero.ui.page.live.backgroundSet;

/**
 * BackgroundSetHiltActivity casts the result of generatedComponent() to this type to inject a LiveBackgroundSetActivity.
 */
public interface LiveBackgroundSetActivityInjector {
    void injectLiveBackgroundSetActivity(LiveBackgroundSetActivity liveBackgroundSetActivity);
}
