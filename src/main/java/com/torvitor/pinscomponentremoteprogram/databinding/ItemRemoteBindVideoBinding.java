/*
 * Binds the item_remote_bind_video layout. Its ConstraintLayout root is exposed through getRoot
 * and also as mItemBg, next to two ShapeableImageViews, a TextView, a RelativeLayout and an
 * ImageView. bind finds the five children by id and takes mItemBg from the root by cast between
 * the second and third lookups. It throws NullPointerException naming the first missing id.
 * inflate inflates the layout and hands its root to bind.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteBindVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView mBigImg;

  @NonNull
  public final TextView mContentTv;

  /**
   * Same object as the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout mItemBg;

  @NonNull
  public final RelativeLayout mPlayer;

  @NonNull
  public final ImageView mPlayerImg;

  @NonNull
  public final ShapeableImageView mSmallImg;

  private ItemRemoteBindVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView mBigImg, @NonNull TextView mContentTv,
      @NonNull ConstraintLayout mItemBg, @NonNull RelativeLayout mPlayer,
      @NonNull ImageView mPlayerImg, @NonNull ShapeableImageView mSmallImg) {
    this.rootView = rootView;
    this.mBigImg = mBigImg;
    this.mContentTv = mContentTv;
    this.mItemBg = mItemBg;
    this.mPlayer = mPlayer;
    this.mPlayerImg = mPlayerImg;
    this.mSmallImg = mSmallImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteBindVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form leaves the root detached and without a container's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteBindVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Adding it to the parent is done in the
    // next step.
    View root = inflater.inflate(R.layout.item_remote_bind_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteBindVideoBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a failed lookup leaves the missing view's id behind.
    int id;
    missingId: {
      id = R.id.mBigImg;
      ShapeableImageView mBigImg = ViewBindings.findChildViewById(rootView, id);
      if (mBigImg == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      // The root is taken by cast because it is mItemBg itself. A root that is not a
      // ConstraintLayout passes the first two lookups and then throws ClassCastException here.
      ConstraintLayout mItemBg = (ConstraintLayout) rootView;

      id = R.id.mPlayer;
      // mPlayer must be a RelativeLayout; a child of another type with this id fails the typed
      // assignment.
      RelativeLayout mPlayer = ViewBindings.findChildViewById(rootView, id);
      if (mPlayer == null) {
        break missingId;
      }

      id = R.id.mPlayerImg;
      ImageView mPlayerImg = ViewBindings.findChildViewById(rootView, id);
      if (mPlayerImg == null) {
        break missingId;
      }

      id = R.id.mSmallImg;
      ShapeableImageView mSmallImg = ViewBindings.findChildViewById(rootView, id);
      if (mSmallImg == null) {
        break missingId;
      }

      // rootView is cast again for the private field, so getRoot() and mItemBg refer to one view.
      return new ItemRemoteBindVideoBinding((ConstraintLayout) rootView, mBigImg, mContentTv,
          mItemBg, mPlayer, mPlayerImg, mSmallImg);
    }
    // If, say, mBigImg is found but mContentTv is not, id holds R.id.mContentTv and that name
    // appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
