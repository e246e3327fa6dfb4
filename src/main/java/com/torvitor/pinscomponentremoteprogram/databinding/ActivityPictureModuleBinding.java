/*
 * Binds the activity_picture_module layout to four typed child views under a FrameLayout root: an
 * androidx Toolbar, two ImageViews and the custom RemotePinchImageView. inflate creates the tree
 * and passes it to bind, which finds each child by ID in order and builds the binding through the
 * private constructor, or throws naming the first missing ID. Every public field of a returned
 * binding is non-null.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.RemotePinchImageView;

public final class ActivityPictureModuleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Toolbar activityBaseToolbar;

  @NonNull
  public final ImageView iconRight;

  @NonNull
  public final RemotePinchImageView imageView;

  @NonNull
  public final ImageView leftBtn;

  private ActivityPictureModuleBinding(@NonNull FrameLayout rootView,
      @NonNull Toolbar activityBaseToolbar, @NonNull ImageView iconRight,
      @NonNull RemotePinchImageView imageView, @NonNull ImageView leftBtn) {
    this.rootView = rootView;
    this.activityBaseToolbar = activityBaseToolbar;
    this.iconRight = iconRight;
    this.imageView = imageView;
    this.leftBtn = leftBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPictureModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPictureModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; it is attached by hand below and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_picture_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPictureModuleBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was not found.
    missingId: {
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

      id = R.id.imageView;
      RemotePinchImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.left_btn;
      ImageView leftBtn = ViewBindings.findChildViewById(rootView, id);
      if (leftBtn == null) {
        break missingId;
      }

      return new ActivityPictureModuleBinding((FrameLayout) rootView, activityBaseToolbar,
          iconRight, imageView, leftBtn);
    }
    // If left_btn alone is absent, the first three lookups succeed and the message ends in
    // id/left_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
