package com.app.hero.ui.context;

import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities: keeps ActivityStack's top activity up to date.
 */
public class BaseActivity extends AppCompatActivity {
    /** Calls the listener once the activity has its context. */
    public final void b7(OnContextAvailableListener listener) {
        addOnContextAvailableListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
