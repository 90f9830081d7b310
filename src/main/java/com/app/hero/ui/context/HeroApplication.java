/*
 * Keeps the running Application in a static field and owns the app's dependency graph, which it
 * injects into itself before initialising ConfigTool.
 */
package com.app.hero.ui.context;

import android.app.Application;

import common.ConfigTool;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The app's Application, reachable from code that has no Context.
 */
public class HeroApplication extends Application implements GeneratedComponentManager<Object> {
    /**
     * Null until onCreate runs; getInstance returns it as is.
     */
    private static HeroApplication instance;

    /** The app's dependency graph, built on first use. */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
            () -> LiveDaggerComponent.builder().applicationModule(new ApplicationContextModule(this)).build());

    /**
     * Hilt looks up its entry points on the object returned here.
     */
    @Override
    public Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    public static HeroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before injection and ConfigTool.init, so code run by either already gets this from
        // getInstance.
        instance = this;
        ((AppComponent) generatedComponent()).injectApplication(this);
        ConfigTool.INSTANCE.init(this);
    }
}
