package i1;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** A screen's view binding, as the live room's screens name it: b() is its root view. */
public interface a_2 extends ViewBinding {
    View b();

    @Override
    default View getRoot() {
        return b();
    }
}
