/*
 * Base activity for a LiveBindingActivity with binding type B that wires in Hilt injection. When
 * the activity's context becomes available, the constructor's listener calls injectActivity. That
 * method gets the component from a manager that getComponentManager builds lazily, once per
 * instance, and injects this instance as a LiveActivity. The default view model factory is wrapped
 * so that Hilt-provided view models resolve through this same activity.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class LiveActivityBase<B extends androidx.viewbinding.ViewBinding> extends LiveBindingActivity<B> implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    /**
     * Volatile so the unlocked null check in getComponentManager sees a fully published manager.
     */
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    /**
     * Set before injecting, so a repeated callback on the same instance does nothing.
     */
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance passes the injection callback to addOnContextAvailableListener
     * before anything else touches it.
     */
    LiveActivityBase() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Double-checked locking: the second check under componentLock stops two threads from each
        // creating a manager.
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
            // The cast to LiveActivity is checked at runtime, so a subclass that is not a
            // LiveActivity fails here.
            injected = true;
            ((LiveActivityInjector) generatedComponent()).injectLiveActivity((LiveActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void setupInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                LiveActivityBase.this.injectActivity();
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
        return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
