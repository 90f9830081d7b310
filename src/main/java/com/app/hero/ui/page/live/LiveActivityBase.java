package com.app.hero.ui.page.live;

import android.content.Context;

import c.b_2;

public abstract class LiveActivityBase<B extends i1.a_2> extends LiveBindingActivity<B> implements ei.c_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance passes the injection callback to b7
     * before anything else touches it.
     */
    LiveActivityBase() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        // The volatile field plus the second check under the lock mean one manager per instance,
        // even with concurrent first calls.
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
        // Injection runs once per instance. It requires this object to be a LiveActivity, or the
        // cast throws ClassCastException.
        if (!injected) {
            injected = true;
            ((LiveActivityInjector) c0()).injectLiveActivity((LiveActivity) ei.e_2.a(this));
        }
    }

    private void setupInjection() {
        b7(new b_2() {
            @Override
            public void a(Context context) {
                LiveActivityBase.this.injectActivity();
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
