package com.app.hero.ui.page.live;

import android.content.Context;

import com.app.hero.ui.context.BaseActivity;

import c.b_2;

public abstract class LiveHiltActivity extends BaseActivity implements ei.c_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance hands its injection callback to b7 before
     * any other code can use it.
     */
    LiveHiltActivity() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        // Double-checked locking. The volatile field lets the unlocked read see a fully built
        // manager, and the lock ensures only one manager is ever created.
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
        // The flag limits injection to one run per instance, however often the callback fires.
        if (!injected) {
            injected = true;
            ((ContainerActivityInjector) c0()).injectContainerActivity((ContainerActivity) ei.e_2.a(this));
        }
    }

    private void setupInjection() {
        b7(new b_2() {
            @Override
            public void a(Context context) {
                LiveHiltActivity.this.injectActivity();
            }
        });
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    @Override
    public final Object c0() {
        return getComponentManager().c0();
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return bi.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
