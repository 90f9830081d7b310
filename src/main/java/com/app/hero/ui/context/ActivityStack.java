/*
 * Keeps open activities in a list whose last entry is the top. push moves an activity to the end
 * without duplicating it, and getTopActivity returns null when the list is empty.
 */
package com.app.hero.ui.context;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first; BaseActivity adds and removes itself.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private, so only this package, in practice BaseActivity, changes the list.
     */
    void push(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
