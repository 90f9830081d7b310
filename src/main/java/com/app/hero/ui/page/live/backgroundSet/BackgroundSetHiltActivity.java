package com.app.hero.ui.page.live.backgroundSet;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.app.hero.ui.page.live.LiveBindingActivity;

import c.b_2;

public abstract class BackgroundSetHiltActivity<B extends i1.a_2> extends LiveBindingActivity<B> implements ei.c_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so every instance hands its injection callback to b7 before
     * anything else runs on it.
     */
    BackgroundSetHiltActivity() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        // The volatile field and the recheck under componentLock ensure one manager per instance,
        // even if threads race on first access.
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
        // Injection runs once per instance. It requires this object to be a
        // LiveBackgroundSetActivity, or the cast throws ClassCastException.
        if (!injected) {
            injected = true;
            ((LiveBackgroundSetActivityInjector) c0()).injectLiveBackgroundSetActivity((LiveBackgroundSetActivity) ei.e_2.a(this));
        }
    }

    private void setupInjection() {
        b7(new b_2() {
            @Override
            public void a(Context context) {
                BackgroundSetHiltActivity.this.injectActivity();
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
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return bi.a_2.a(this, super.getDefaultViewModelProviderFactory());
    }
}
