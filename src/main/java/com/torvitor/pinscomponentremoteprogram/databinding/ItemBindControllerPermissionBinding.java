/*
 * Binds the item_bind_controller_permission layout under a ConstraintLayout root. The views are a
 * mix of image views, text views and two RelativeLayout containers. Either inflate overload
 * creates the tree and passes it to bind. bind resolves the nine child ids in sequence and builds
 * the binding only if all are found. Otherwise it throws a NullPointerException carrying the
 * resource name of the first missing id. The fields are final and public, so callers set text,
 * images and listeners directly on the referenced views.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemBindControllerPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mPermissionImg;

  @NonNull
  public final TextView mPermissionLocationContentTv;

  @NonNull
  public final TextView mPermissionNameTv;

  @NonNull
  public final ImageView mPermissionOpenImg;

  @NonNull
  public final RelativeLayout mPermissionToOpenRv;

  @NonNull
  public final RelativeLayout mPermissionToPayVideoRv;

  @NonNull
  public final TextView mPermissionToPayVideoTv;

  @NonNull
  public final TextView mToOpenTv;

  @NonNull
  public final ImageView mVideoImg;

  /**
   * Private, so bind's non-null checks always run before an instance exists.
   */
  private ItemBindControllerPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mPermissionImg, @NonNull TextView mPermissionLocationContentTv,
      @NonNull TextView mPermissionNameTv, @NonNull ImageView mPermissionOpenImg,
      @NonNull RelativeLayout mPermissionToOpenRv,
      @NonNull RelativeLayout mPermissionToPayVideoRv,
      @NonNull TextView mPermissionToPayVideoTv, @NonNull TextView mToOpenTv,
      @NonNull ImageView mVideoImg) {
    this.rootView = rootView;
    this.mPermissionImg = mPermissionImg;
    this.mPermissionLocationContentTv = mPermissionLocationContentTv;
    this.mPermissionNameTv = mPermissionNameTv;
    this.mPermissionOpenImg = mPermissionOpenImg;
    this.mPermissionToOpenRv = mPermissionToOpenRv;
    this.mPermissionToPayVideoRv = mPermissionToPayVideoRv;
    this.mPermissionToPayVideoTv = mPermissionToPayVideoTv;
    this.mToOpenTv = mToOpenTv;
    this.mVideoImg = mVideoImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBindControllerPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, leaving the caller to add getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBindControllerPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when attaching, so the returned root is this layout's
    // ConstraintLayout and not the parent.
    View root = inflater.inflate(R.layout.item_bind_controller_permission, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBindControllerPermissionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Every lookup searches the root's descendants only. A matching id elsewhere in the window
      // is not seen.
      id = R.id.mPermissionImg;
      ImageView mPermissionImg = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionImg == null) {
        break missingId;
      }

      id = R.id.mPermissionLocationContentTv;
      TextView mPermissionLocationContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionLocationContentTv == null) {
        break missingId;
      }

      id = R.id.mPermissionNameTv;
      TextView mPermissionNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionNameTv == null) {
        break missingId;
      }

      id = R.id.mPermissionOpenImg;
      ImageView mPermissionOpenImg = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionOpenImg == null) {
        break missingId;
      }

      // A view with this id that is not a RelativeLayout causes a ClassCastException at this
      // assignment rather than a null result.
      id = R.id.mPermissionToOpenRv;
      RelativeLayout mPermissionToOpenRv = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionToOpenRv == null) {
        break missingId;
      }

      id = R.id.mPermissionToPayVideoRv;
      RelativeLayout mPermissionToPayVideoRv = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionToPayVideoRv == null) {
        break missingId;
      }

      id = R.id.mPermissionToPayVideoTv;
      TextView mPermissionToPayVideoTv = ViewBindings.findChildViewById(rootView, id);
      if (mPermissionToPayVideoTv == null) {
        break missingId;
      }

      id = R.id.mToOpenTv;
      TextView mToOpenTv = ViewBindings.findChildViewById(rootView, id);
      if (mToOpenTv == null) {
        break missingId;
      }

      // Last lookup. If this one and an earlier one are both absent, the earlier id is the one
      // reported, because the block exits at the first null.
      id = R.id.mVideoImg;
      ImageView mVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (mVideoImg == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root element is not a
      // ConstraintLayout.
      return new ItemBindControllerPermissionBinding((ConstraintLayout) rootView, mPermissionImg,
          mPermissionLocationContentTv, mPermissionNameTv, mPermissionOpenImg,
          mPermissionToOpenRv, mPermissionToPayVideoRv, mPermissionToPayVideoTv, mToOpenTv,
          mVideoImg);
    }
    // Only reached through a break, so id is always the failed lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
