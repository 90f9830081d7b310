/*
 * Inflates the loading overlay layout without a parent and keeps its root. The constructor is
 * private, so inflate is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.app.hero.ui.R;

/** The loading overlay's view: an indicator with its text (loading_text). */
public final class ViewCreator {
    private final View root;

    private ViewCreator(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public static ViewCreator inflate(LayoutInflater inflater) {
        return new ViewCreator(inflater.inflate(R.layout.live_layout_loading, null));
    }
}
