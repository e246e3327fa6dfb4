/*
 * Binds the activity_module_bind_fail_new layout, whose root is a ConstraintLayout, to nine typed
 * child views, one of them the custom ChangeTextView. inflate creates the tree and forwards it to
 * bind; bind checks each required ID in a fixed order and either builds the binding through the
 * private constructor or throws naming the first absent ID. getRoot hands back the root for
 * display. Since bind is the only way to construct an instance, all nine public fields of a
 * returned binding are set and non-null.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView;

public final class ActivityModuleBindFailNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alearTv;

  @NonNull
  public final LinearLayout containerLl;

  @NonNull
  public final TextView failTv;

  @NonNull
  public final ImageView gapImg;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ConstraintLayout mBottomCl;

  /**
   * Looked up with the same generic call as the others; if the view under this ID is not a
   * ChangeTextView, the assignment in bind throws a ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final ChangeTextView mToPayVideo;

  @NonNull
  public final ConstraintLayout mTopCl;

  @NonNull
  public final TextView retryBt;

  private ActivityModuleBindFailNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alearTv, @NonNull LinearLayout containerLl, @NonNull TextView failTv,
      @NonNull ImageView gapImg, @NonNull ImageView imageView4,
      @NonNull ConstraintLayout mBottomCl, @NonNull ChangeTextView mToPayVideo,
      @NonNull ConstraintLayout mTopCl, @NonNull TextView retryBt) {
    this.rootView = rootView;
    this.alearTv = alearTv;
    this.containerLl = containerLl;
    this.failTv = failTv;
    this.gapImg = gapImg;
    this.imageView4 = imageView4;
    this.mBottomCl = mBottomCl;
    this.mToPayVideo = mToPayVideo;
    this.mTopCl = mTopCl;
    this.retryBt = retryBt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModuleBindFailNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModuleBindFailNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_module_bind_fail_new, parent, false);
    // The inflater was told not to attach, so the attach happens here by hand; parent must be
    // non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModuleBindFailNewBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this labeled block and skips the return, landing on the error path with id
    // still holding the ID that was just tried.
    missingId: {
      id = R.id.alearTv;
      TextView alearTv = ViewBindings.findChildViewById(rootView, id);
      if (alearTv == null) {
        break missingId;
      }

      id = R.id.containerLl;
      LinearLayout containerLl = ViewBindings.findChildViewById(rootView, id);
      if (containerLl == null) {
        break missingId;
      }

      id = R.id.failTv;
      TextView failTv = ViewBindings.findChildViewById(rootView, id);
      if (failTv == null) {
        break missingId;
      }

      id = R.id.gapImg;
      ImageView gapImg = ViewBindings.findChildViewById(rootView, id);
      if (gapImg == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.mBottomCl;
      ConstraintLayout mBottomCl = ViewBindings.findChildViewById(rootView, id);
      if (mBottomCl == null) {
        break missingId;
      }

      id = R.id.mToPayVideo;
      ChangeTextView mToPayVideo = ViewBindings.findChildViewById(rootView, id);
      if (mToPayVideo == null) {
        break missingId;
      }

      id = R.id.mTopCl;
      ConstraintLayout mTopCl = ViewBindings.findChildViewById(rootView, id);
      if (mTopCl == null) {
        break missingId;
      }

      id = R.id.retryBt;
      TextView retryBt = ViewBindings.findChildViewById(rootView, id);
      if (retryBt == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view; the cast assumes the layout root is a
      // ConstraintLayout.
      return new ActivityModuleBindFailNewBinding((ConstraintLayout) rootView, alearTv, containerLl,
          failTv, gapImg, imageView4, mBottomCl, mToPayVideo, mTopCl, retryBt);
    }
    // If mTopCl alone is absent, the seven lookups before it succeed, retryBt is never tried, and
    // the message ends in id/mTopCl.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
