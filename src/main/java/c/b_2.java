package c;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

/** Called once the activity has its context (a), as the Hilt bases inject then. */
public interface b_2 extends OnContextAvailableListener {
    void a(Context context);

    @Override
    default void onContextAvailable(Context context) {
        a(context);
    }
}
