package com.app.hero.ui.page.live.audience;

import android.content.Context;

import com.app.hero.ui.context.BaseActivity;

public abstract class AudienceHiltActivity extends BaseActivity implements ei.c_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Setup runs from the constructor, so the injection callback reaches b7 before the instance is
     * used.
     */
    AudienceHiltActivity() {
        setupInjection();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        // Double-checked locking. The volatile read skips the lock once the manager exists, and
        // the recheck under the lock prevents a second manager.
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
        // LivePrivateChatHostActivity, or the cast throws ClassCastException.
        if (!injected) {
            injected = true;
            ((LivePrivateChatHostActivityInjector) c0()).injectLivePrivateChatHostActivity((LivePrivateChatHostActivity) ei.e_2.a(this));
        }
    }

    private void setupInjection() {
        b7(new c.b_2() {
            @Override
            public void a(Context context) {
                AudienceHiltActivity.this.injectActivity();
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
