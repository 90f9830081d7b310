/*
 * Injection base for a LiveBindingActivity with binding type B, injected as a
 * LiveBackgroundSetActivity. The constructor adds a listener that calls injectActivity when the
 * activity's context becomes available. injectActivity fetches the component from
 * getComponentManager, which builds an ActivityComponentManager for this activity on first use,
 * and passes this instance to LiveBackgroundSetActivityInjector. The injected flag stops a
 * repeated callback from injecting twice. getDefaultViewModelProviderFactory layers Hilt's
 * activity factory over the superclass factory.
 */
package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.page.live.LiveBindingActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class BackgroundSetHiltActivity<B extends androidx.viewbinding.ViewBinding> extends LiveBindingActivity<B> implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * Volatile because getComponentManager reads it without the lock; componentLock guards only
     * its creation.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance hands its injection callback to addOnContextAvailableListener before
     * anything else runs on it.
     */
    BackgroundSetHiltActivity() {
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
        if (!injected) {
            injected = true;
            ((LiveBackgroundSetActivityInjector) generatedComponent()).injectLiveBackgroundSetActivity((LiveBackgroundSetActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void setupInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BackgroundSetHiltActivity.this.injectActivity();
            }
        });
    }

    /**
     * Overridable hook that getComponentManager calls at most once per instance; the result is
     * reused for every later generatedComponent call.
     */
    protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
        return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
