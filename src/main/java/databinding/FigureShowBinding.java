/*
 * Wraps the live_sing_content_figure_show layout and exposes only its LinearLayout root, since
 * bind looks up no child views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.hero.ui.R;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class FigureShowBinding implements ViewBinding {
  private final LinearLayout rootView;

  private FigureShowBinding(LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FigureShowBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_sing_content_figure_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FigureShowBinding bind(View rootView) {
    // A null rootView fails here with a NullPointerException whose message is "rootView"; a
    // non-null root that is not a LinearLayout fails at the cast below instead.
    Objects.requireNonNull(rootView, "rootView");

    return new FigureShowBinding((LinearLayout) rootView);
  }
}
