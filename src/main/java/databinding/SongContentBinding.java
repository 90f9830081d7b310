/*
 * Inflates or wraps the live_sing_content_song layout and exposes its ConstraintLayout root plus
 * eight typed child views: a lyric view, a stage background, a user list, and avatar, level and
 * name views. inflate creates the tree and forwards it to bind. bind resolves the ids one after
 * another and returns an instance only when all eight are present, so every public field of a
 * built binding is non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.page.live.decorate.StageBackground;
import com.app.hero.ui.page.live.utils.LiveLyricView;
import com.opensource.svgaplayer.SVGAImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SongContentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Unlike the Aiqa binding, R.id.barrier1 is typed here as a constraint Barrier, so each layout
   * must give that id the view type its own binding expects.
   */
  public final Barrier barrier;

  public final Guideline guideline;

  public final RecyclerView userList;

  public final LiveLyricView lyric;

  public final StageBackground stageBackground;

  public final SVGAImageView userAvatar;

  public final AppCompatImageView userLevel;

  public final AppCompatTextView userName;

  private SongContentBinding(ConstraintLayout rootView, Barrier barrier, Guideline guideline,
      RecyclerView userList, LiveLyricView lyric, StageBackground stageBackground,
      SVGAImageView userAvatar, AppCompatImageView userLevel, AppCompatTextView userName) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.guideline = guideline;
    this.userList = userList;
    this.lyric = lyric;
    this.stageBackground = stageBackground;
    this.userAvatar = userAvatar;
    this.userLevel = userLevel;
    this.userName = userName;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SongContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only so the inflater can build layout parameters for the root; when
    // attachToParent is true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.live_sing_content_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SongContentBinding bind(View rootView) {
    // Jumps out of the block with the id of the first missing view.
    int id;
    // The lookup order decides which id is reported: if both R.id.lyric and R.id.user_name are
    // absent, the block exits at lyric, so the exception names lyric and user_name is never
    // checked.
    missingId: {
      id = R.id.barrier1;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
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

      id = R.id.lyric;
      LiveLyricView lyric = ViewBindings.findChildViewById(rootView, id);
      if (lyric == null) {
        break missingId;
      }

      id = R.id.stage_background;
      StageBackground stageBackground = ViewBindings.findChildViewById(rootView, id);
      if (stageBackground == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SVGAImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_level;
      AppCompatImageView userLevel = ViewBindings.findChildViewById(rootView, id);
      if (userLevel == null) {
        break missingId;
      }

      id = R.id.user_name;
      AppCompatTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout root is not a ConstraintLayout, and it
      // runs only after every child lookup has already succeeded.
      return new SongContentBinding((ConstraintLayout) rootView, barrier, guideline, userList, lyric,
          stageBackground, userAvatar, userLevel, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
