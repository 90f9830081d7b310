/*
 * Base for BaseActivity subclasses that performs Hilt member injection once a context is
 * available. The constructor's listener calls injectActivity, which casts the lazily built
 * component to ContainerActivityInjector and injects this instance as a ContainerActivity. A
 * subclass that is not a ContainerActivity therefore fails that cast at runtime.
 * getComponentManager creates the manager at most once per instance, and both generatedComponent
 * and injection go through it. getDefaultViewModelProviderFactory wraps the superclass factory
 * with Hilt's activity factory.
 */
package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.context.BaseActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class LiveHiltActivity extends BaseActivity implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance hands its injection callback to addOnContextAvailableListener before
     * any other code can use it.
     */
    LiveHiltActivity() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.ActivityComponentManager getComponentManager() {
        // Unlocked fast path: the volatile field makes a published manager visible, and the
        // recheck inside componentLock prevents a second creation.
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
            ((ContainerActivityInjector) generatedComponent()).injectContainerActivity((ContainerActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
        }
    }

    private void setupInjection() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                LiveHiltActivity.this.injectActivity();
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
