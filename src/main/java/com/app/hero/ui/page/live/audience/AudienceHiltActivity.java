/*
 * Hilt injection base for a BaseActivity whose instances are injected as
 * LivePrivateChatHostActivity through LivePrivateChatHostActivityInjector. The constructor's
 * context-available listener triggers injectActivity, which pulls the component from a manager
 * that getComponentManager creates lazily under componentLock. The injected flag limits injection
 * to one run per instance. View models requested through getDefaultViewModelProviderFactory go
 * through Hilt's activity factory, which falls back to the superclass factory.
 */
package com.app.hero.ui.page.live.audience;

import android.content.Context;

import com.app.hero.ui.context.BaseActivity;

public abstract class AudienceHiltActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so the injection callback reaches addOnContextAvailableListener before the instance is
     * used.
     */
    AudienceHiltActivity() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void injectActivity() {
        // The cast to LivePrivateChatHostActivity is checked at runtime, so only that class or its
        // subclasses can be injected here.
        if (!injected) {
            injected = true;
            ((LivePrivateChatHostActivityInjector) generatedComponent()).injectLivePrivateChatHostActivity((LivePrivateChatHostActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void setupInjection() {
        addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                AudienceHiltActivity.this.injectActivity();
            }
        });
    }

    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passing in super's factory keeps view models that Hilt does not know about creatable
        // through the default path.
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
