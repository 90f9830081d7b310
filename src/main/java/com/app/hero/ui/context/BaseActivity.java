/*
 * Registers each activity with ActivityStack in onCreate and again on every resume, and removes it
 * in onDestroy.
 */
package com.app.hero.ui.context;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities: keeps ActivityStack's top activity up to date.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-pushing moves a returning activity back to the top, so the top is the last one
        // resumed.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
