/*
 * Binds the item_remote_check_video_new layout: a ConstraintLayout root holding fourteen children.
 * Two of them, errorCl and normalCl, are nested ConstraintLayouts found by id. The rest are two
 * RelativeLayouts, three ImageViews, a ProgressBar and six TextViews, each a public final field
 * fixed for the binding's life. Both inflate overloads end in bind, which looks up the fourteen
 * children in field order and casts the root last. It either builds the binding or throws
 * NullPointerException with the resource name of the first id not found.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemRemoteCheckVideoNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id as a child, so it is a different view from the root returned by getRoot, as is
   * normalCl.
   */
  @NonNull
  public final ConstraintLayout errorCl;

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

  @NonNull
  public final TextView macAddressTv;

  @NonNull
  public final ConstraintLayout normalCl;

  @NonNull
  public final ImageView typeImg;

  @NonNull
  public final ProgressBar typeProgressBar;

  @NonNull
  public final ImageView typeStatusImg;

  @NonNull
  public final TextView typeStatusName;

  @NonNull
  public final TextView typeTipTv;

  @NonNull
  public final TextView typeTv;

  /**
   * Private, so instances come only from bind, which passes every argument non-null after all
   * fourteen lookups succeed.
   */
  private ItemRemoteCheckVideoNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout errorCl, @NonNull RelativeLayout mPermissionToOpenRv,
      @NonNull RelativeLayout mPermissionToPayVideoRv, @NonNull TextView mPermissionToPayVideoTv,
      @NonNull TextView mToOpenTv, @NonNull ImageView mVideoImg, @NonNull TextView macAddressTv,
      @NonNull ConstraintLayout normalCl, @NonNull ImageView typeImg,
      @NonNull ProgressBar typeProgressBar, @NonNull ImageView typeStatusImg,
      @NonNull TextView typeStatusName, @NonNull TextView typeTipTv, @NonNull TextView typeTv) {
    this.rootView = rootView;
    this.errorCl = errorCl;
    this.mPermissionToOpenRv = mPermissionToOpenRv;
    this.mPermissionToPayVideoRv = mPermissionToPayVideoRv;
    this.mPermissionToPayVideoTv = mPermissionToPayVideoTv;
    this.mToOpenTv = mToOpenTv;
    this.mVideoImg = mVideoImg;
    this.macAddressTv = macAddressTv;
    this.normalCl = normalCl;
    this.typeImg = typeImg;
    this.typeProgressBar = typeProgressBar;
    this.typeStatusImg = typeStatusImg;
    this.typeStatusName = typeStatusName;
    this.typeTipTv = typeTipTv;
    this.typeTv = typeTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteCheckVideoNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root detached and without layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteCheckVideoNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only its layout parameters. Attaching is done separately below when
    // requested, so the view is added once at most.
    View root = inflater.inflate(R.layout.item_remote_check_video_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteCheckVideoNewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a failed lookup leaves the missing view's id behind.
    int id;
    // Lookups run in field order and the first miss wins. If both mVideoImg and typeTv were
    // absent, the exception would name mVideoImg, since it is checked earlier.
    missingId: {
      id = R.id.errorCl;
      // findChildViewById searches below the root, so errorCl must be a descendant and not the
      // root itself.
      ConstraintLayout errorCl = ViewBindings.findChildViewById(rootView, id);
      if (errorCl == null) {
        break missingId;
      }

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

      id = R.id.mVideoImg;
      ImageView mVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (mVideoImg == null) {
        break missingId;
      }

      id = R.id.macAddressTv;
      TextView macAddressTv = ViewBindings.findChildViewById(rootView, id);
      if (macAddressTv == null) {
        break missingId;
      }

      id = R.id.normalCl;
      ConstraintLayout normalCl = ViewBindings.findChildViewById(rootView, id);
      if (normalCl == null) {
        break missingId;
      }

      id = R.id.typeImg;
      ImageView typeImg = ViewBindings.findChildViewById(rootView, id);
      if (typeImg == null) {
        break missingId;
      }

      id = R.id.typeProgressBar;
      // The result is typed as ProgressBar, so a child with this id of another type fails with
      // ClassCastException rather than reaching the null check.
      ProgressBar typeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (typeProgressBar == null) {
        break missingId;
      }

      id = R.id.typeStatusImg;
      ImageView typeStatusImg = ViewBindings.findChildViewById(rootView, id);
      if (typeStatusImg == null) {
        break missingId;
      }

      id = R.id.typeStatusName;
      TextView typeStatusName = ViewBindings.findChildViewById(rootView, id);
      if (typeStatusName == null) {
        break missingId;
      }

      id = R.id.typeTipTv;
      TextView typeTipTv = ViewBindings.findChildViewById(rootView, id);
      if (typeTipTv == null) {
        break missingId;
      }

      id = R.id.typeTv;
      // typeTv is the last lookup. Reaching the constructor means all fourteen children were
      // found.
      TextView typeTv = ViewBindings.findChildViewById(rootView, id);
      if (typeTv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, so a root of another type gets through
      // every lookup and then throws ClassCastException.
      return new ItemRemoteCheckVideoNewBinding((ConstraintLayout) rootView, errorCl,
          mPermissionToOpenRv, mPermissionToPayVideoRv, mPermissionToPayVideoTv, mToOpenTv,
          mVideoImg, macAddressTv, normalCl, typeImg, typeProgressBar, typeStatusImg,
          typeStatusName, typeTipTv, typeTv);
    }
    // getResourceName turns the id left by the failed lookup into its resource name. For example,
    // if normalCl were the first miss, the message would end with the resource name for
    // R.id.normalCl.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
