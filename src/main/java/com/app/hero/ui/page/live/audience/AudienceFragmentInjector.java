/*
 * Declares the single method through which an AudienceFragment receives its injected dependencies.
 */
package com.app.hero.ui.page.live.audience;

/**
 * AudienceHiltFragment casts the result of generatedComponent() to this type to inject an AudienceFragment.
 */
public interface AudienceFragmentInjector {
    void injectAudienceFragment(AudienceFragment audienceFragment);
}
