/*
 * Wraps the live_sing_content_none layout, whose LinearLayout root must contain a text view with
 * the platform id android.R.id.message; inflate builds the tree and passes it to bind, which
 * either returns the binding or throws naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.app.hero.ui.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmptyMessageBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AppCompatTextView message;

  private EmptyMessageBinding(LinearLayout rootView, AppCompatTextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static EmptyMessageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_sing_content_none, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EmptyMessageBinding bind(View rootView) {
    // Jumps out of the block with the id of the first missing view.
    int id;
    missingId: {
      // The id comes from the platform android.R namespace, not the app's R, so the layout has to
      // declare it as @android:id/message.
      id = android.R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new EmptyMessageBinding((LinearLayout) rootView, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
