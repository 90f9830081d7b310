/*
 * Inflates or wraps the live_sing_content_aiqa layout and holds typed references to its root and
 * four child views. inflate builds the view tree and hands it to bind, or bind can be called on an
 * existing tree. bind looks up each required id in a fixed order and fails on the first one that
 * is absent, so an instance exists only when all four views were found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.components.KtvAiChallengeWebView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AiqaContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.barrier1 and typed as ConstraintLayout, so the view under that id must be a
   * ConstraintLayout or the assignment in bind throws a ClassCastException.
   */
  public final ConstraintLayout barrier;

  public final KtvAiChallengeWebView webview;

  public final Guideline guideline;

  public final RecyclerView userList;

  private AiqaContentBinding(ConstraintLayout rootView, ConstraintLayout barrier,
      KtvAiChallengeWebView webview, Guideline guideline, RecyclerView userList) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.webview = webview;
    this.guideline = guideline;
    this.userList = userList;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AiqaContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and adding the view by hand afterwards still lets the
    // inflater take layout parameters from parent; when attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.live_sing_content_aiqa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AiqaContentBinding bind(View rootView) {
    // Jumps out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier1;
      ConstraintLayout barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.challenge_webview;
      KtvAiChallengeWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.guide_line1;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.lm_user;
      RecyclerView userList = ViewBindings.findChildViewById(rootView, id);
      if (userList == null) {
        break missingId;
      }

      return new AiqaContentBinding((ConstraintLayout) rootView, barrier, webview, guideline,
          userList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
