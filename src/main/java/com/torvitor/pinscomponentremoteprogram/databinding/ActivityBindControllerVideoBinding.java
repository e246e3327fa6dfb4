/*
 * Gives typed access to the six views of the activity_bind_controller_video layout, with the
 * included title wrapped in its own LayoutTitleBindBinding. The inflate overloads build the tree
 * and pass it to bind. bind looks up each view by ID in a fixed order and either returns a fully
 * populated binding or throws a NullPointerException naming the first view it could not find.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityBindControllerVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout mBottomll;

  @NonNull
  public final TextView mContentTv;

  @NonNull
  public final NestedScrollView mList;

  @NonNull
  public final TextView mNextTv;

  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  @NonNull
  public final RecyclerView mVideoRv;

  /**
   * Private; it is called only from bind after every lookup has succeeded, and it stores the
   * references unchecked.
   */
  private ActivityBindControllerVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout mBottomll, @NonNull TextView mContentTv,
      @NonNull NestedScrollView mList, @NonNull TextView mNextTv,
      @NonNull LayoutTitleBindBinding mTitleLayout, @NonNull RecyclerView mVideoRv) {
    this.rootView = rootView;
    this.mBottomll = mBottomll;
    this.mContentTv = mContentTv;
    this.mList = mList;
    this.mNextTv = mNextTv;
    this.mTitleLayout = mTitleLayout;
    this.mVideoRv = mVideoRv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindControllerVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindControllerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root. parent, if given, only supplies
    // layout params, and the add happens in the next step.
    View root = inflater.inflate(R.layout.activity_bind_controller_video, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindControllerVideoBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.mBottomll;
      LinearLayout mBottomll = ViewBindings.findChildViewById(rootView, id);
      if (mBottomll == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      id = R.id.mList;
      NestedScrollView mList = ViewBindings.findChildViewById(rootView, id);
      if (mList == null) {
        break missingId;
      }

      id = R.id.mNextTv;
      TextView mNextTv = ViewBindings.findChildViewById(rootView, id);
      if (mNextTv == null) {
        break missingId;
      }

      id = R.id.mTitleLayout;
      // Root of an included layout. It is bound as a nested binding whose own lookups run before
      // mVideoRv is checked.
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      id = R.id.mVideoRv;
      RecyclerView mVideoRv = ViewBindings.findChildViewById(rootView, id);
      if (mVideoRv == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityBindControllerVideoBinding((ConstraintLayout) rootView, mBottomll,
          mContentTv, mList, mNextTv, binding_mTitleLayout, mVideoRv);
    }
    // Example: if every view is present except mNextTv, id still holds R.id.mNextTv and the
    // message names it; mTitleLayout and mVideoRv are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
