/*
 * Shows the welcome layout until it is tapped; start opens it from another activity with the
 * fromLaunch flag in its intent.
 */
package com.app.hero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.app.hero.ui.context.BaseActivity;

/**
 * The welcome screen; a tap closes it. fromLaunch tells whether the app start opened it.
 */
public class WelcomeActivity extends BaseActivity {
    public static final String KEY_FROM_LAUNCH = "key_from_launch";

    public static void start(Activity activity, boolean fromLaunch) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra(KEY_FROM_LAUNCH, fromLaunch);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate also registers the screen in ActivityStack through BaseActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        // Finishing pops it, so the user returns to the activity that called start.
        findViewById(R.id.welcomeRoot).setOnClickListener(v -> finish());
    }
}
