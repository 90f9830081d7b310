/*
 * Inflates or wraps the live_sing_content_youtube layout and exposes its ConstraintLayout root
 * with a barrier, a message text, a circular progress indicator, a toggle button and a frame
 * container. inflate builds the tree and hands it to bind. bind looks up the five views in order
 * and returns a binding only when all are present, otherwise it throws with the resource name of
 * the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class YoutubeContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Barrier barrier;

  public final AppCompatTextView message;

  /**
   * Bound to the platform id android.R.id.progress and typed as a Material
   * CircularProgressIndicator, so a different indicator class under that id fails at assignment
   * with a ClassCastException.
   */
  public final CircularProgressIndicator progress;

  public final AppCompatButton toggle;

  public final FrameLayout widgetFrame;

  private YoutubeContentBinding(ConstraintLayout rootView, Barrier barrier,
      AppCompatTextView message, CircularProgressIndicator progress, AppCompatButton toggle,
      FrameLayout widgetFrame) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.message = message;
    this.progress = progress;
    this.toggle = toggle;
    this.widgetFrame = widgetFrame;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static YoutubeContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true the root is appended as the parent's last child, and parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.live_sing_content_youtube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static YoutubeContentBinding bind(View rootView) {
    // Jumps out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier1;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = android.R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = android.R.id.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = android.R.id.toggle;
      AppCompatButton toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = android.R.id.widget_frame;
      FrameLayout widgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (widgetFrame == null) {
        break missingId;
      }

      return new YoutubeContentBinding((ConstraintLayout) rootView, barrier, message, progress,
          toggle, widgetFrame);
    }
    // getResourceName turns the numeric id into its package-qualified name, which is in the
    // android package for the platform ids used here, so the message identifies which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
