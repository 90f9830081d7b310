package yh;

import android.content.Context;

/** Hilt's fragment getContext fix, as the fragment bases name it (dagger.hilt.android.flags.FragmentGetContextFix). */
public final class a_2 {
    private a_2() {
    }

    /** Whether the fix is off: a fragment's context stays null until it is attached. */
    public static boolean a(Context context) {
        return dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(context);
    }
}
