package dagger.hilt.android.internal.managers;

import android.app.Activity;

/** Hilt's activity component manager, as the repo's Hilt bases name it; c0 is its component. */
public class a_2 extends ActivityComponentManager {
    public a_2(Activity activity) {
        super(activity);
    }

    public Object c0() {
        return generatedComponent();
    }
}
