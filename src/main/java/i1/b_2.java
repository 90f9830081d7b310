package i1;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** Finds a binding's child view by its id. */
public final class b_2 {
    public static <T extends View> T a(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
