/*
 * Binds the four views of the activity_common_videoplay layout under a LinearLayout root: a
 * toolbar, two image buttons and a video player view. inflate creates the tree and defers to bind,
 * which resolves each view by ID in order and throws a NullPointerException naming the first one
 * that is absent.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

import xyz.doikki.videoplayer.player.VideoView;

public final class ActivityCommonVideoplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityBaseToolbar;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final ImageView leftBtn;

  @NonNull
  public final VideoView videoView;

  /**
   * Private; only bind calls it, once all four lookups have returned non-null views.
   */
  private ActivityCommonVideoplayBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityBaseToolbar, @NonNull ImageView iconRight,
      @NonNull ImageView leftBtn, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.activityBaseToolbar = activityBaseToolbar;
    this.iconRight = iconRight;
    this.leftBtn = leftBtn;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommonVideoplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommonVideoplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the layout root is returned and bound; the parent is added to
    // separately below and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_common_videoplay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommonVideoplayBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The lookups use the snake_case R.id names from the layout, so renaming a field does not
      // change which view it is bound to.
      id = R.id.activity_base_toolbar;
      Toolbar activityBaseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityBaseToolbar == null) {
        break missingId;
      }

      id = R.id.icon_right;
      ImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      id = R.id.left_btn;
      ImageView leftBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftBtn == null) {
        break missingId;
      }

      id = R.id.videoView;
      // This VideoView is the class imported from xyz.doikki.videoplayer. If a view of another
      // class has this ID, the assignment fails with ClassCastException instead of returning null.
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Throws ClassCastException unless the inflated root is a LinearLayout.
      return new ActivityCommonVideoplayBinding((LinearLayout) rootView, activityBaseToolbar,
          iconRight, leftBtn, videoView);
    }
    // Example: if the toolbar and icon_right are found but left_btn is missing, id holds
    // R.id.left_btn, and videoView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
