/*
 * Inflates or wraps the live_cp_specify_sing layout and exposes its ConstraintLayout root with
 * three buttons, two layout containers, a tip text and three more text views. Most child ids
 * (button1 to button3, text1, text2, title) come from the platform android.R namespace, the rest
 * from the app's R. The single-argument inflate delegates to the three-argument one with no
 * parent, and that method forwards the new tree to bind. bind finds the nine views in declaration
 * order and throws on the first missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.hero.ui.R;
import com.google.android.material.button.MaterialButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SpecifySingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton button1;

  public final MaterialButton button2;

  public final MaterialButton button3;

  public final FrameLayout figureLayout;

  /**
   * A nested ConstraintLayout found by R.id.figureRootLayout below the root; it is separate from
   * the view returned by getRoot.
   */
  public final ConstraintLayout figureRootLayout;

  /**
   * Declared as a plain TextView, so the view under R.id.specily_tip may be any TextView subclass,
   * while text1, text2 and title must be AppCompatTextView.
   */
  public final TextView specialTip;

  public final AppCompatTextView text1;

  public final AppCompatTextView text2;

  public final AppCompatTextView title;

  private SpecifySingBinding(ConstraintLayout rootView, MaterialButton button1,
      MaterialButton button2, MaterialButton button3, FrameLayout figureLayout,
      ConstraintLayout figureRootLayout, TextView specialTip, AppCompatTextView text1,
      AppCompatTextView text2, AppCompatTextView title) {
    this.rootView = rootView;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.figureLayout = figureLayout;
    this.figureRootLayout = figureRootLayout;
    this.specialTip = specialTip;
    this.text1 = text1;
    this.text2 = text2;
    this.title = title;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent and attachToParent false, no addView call is made and the root comes back
   * detached, for the caller to attach wherever it chooses.
   */
  public static SpecifySingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SpecifySingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.live_cp_specify_sing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpecifySingBinding bind(View rootView) {
    // Jumps out of the block with the id of the first missing view.
    int id;
    missingId: {
      // These android.R ids must be declared in the layout as @android:id/button1 and so on; an
      // app-level R.id.button1 would not match.
      id = android.R.id.button1;
      MaterialButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = android.R.id.button2;
      MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = android.R.id.button3;
      MaterialButton button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.figureLayout;
      FrameLayout figureLayout = ViewBindings.findChildViewById(rootView, id);
      if (figureLayout == null) {
        break missingId;
      }

      id = R.id.figureRootLayout;
      ConstraintLayout figureRootLayout = ViewBindings.findChildViewById(rootView, id);
      if (figureRootLayout == null) {
        break missingId;
      }

      id = R.id.specily_tip;
      TextView specialTip = ViewBindings.findChildViewById(rootView, id);
      if (specialTip == null) {
        break missingId;
      }

      // Reaching here means the three buttons, both containers and the tip were found; a missing
      // text1 now reports text1 even if text2 or title are also absent.
      id = android.R.id.text1;
      AppCompatTextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = android.R.id.text2;
      AppCompatTextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = android.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SpecifySingBinding((ConstraintLayout) rootView, button1, button2, button3,
          figureLayout, figureRootLayout, specialTip, text1, text2, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
