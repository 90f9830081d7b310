package com.app.hero.ui.context;

import android.app.Application;

import common.ConfigTool;

/**
 * The app's Application, reachable from code that has no Context.
 */
public class HeroApplication extends Application {
    private static HeroApplication instance;

    public static HeroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ConfigTool.INSTANCE.init2(this);
    }
}
