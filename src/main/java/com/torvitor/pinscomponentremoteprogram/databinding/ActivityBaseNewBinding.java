/*
 * Binds the activity_base_new layout, a LinearLayout root holding a toolbar title row and a
 * FrameLayout content area, into typed fields. inflate builds the tree without attaching it, adds
 * it to the parent if asked, and then hands it to bind. bind checks each required child id in
 * order and either returns the filled holder or throws a NullPointerException naming the first id
 * it could not find.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView;

public final class ActivityBaseNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under R.id.content_layout, the first id bind checks.
   */
  @NonNull
  public final FrameLayout contentLayout;

  /**
   * This is not a child: it is the root view itself, so it is always the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final ImageView mLeftImg;

  @NonNull
  public final ImageView mTitleRightImg;

  @NonNull
  public final TextView mTitleRightTv;

  @NonNull
  public final Toolbar mTitleToolBar;

  /**
   * Typed as ChangeTextView; bind throws a ClassCastException if the view under mTitleTv is a
   * different class.
   */
  @NonNull
  public final ChangeTextView mTitleTv;

  private ActivityBaseNewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull LinearLayout llParent,
      @NonNull ImageView mLeftImg, @NonNull ImageView mTitleRightImg,
      @NonNull TextView mTitleRightTv, @NonNull Toolbar mTitleToolBar,
      @NonNull ChangeTextView mTitleTv) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.llParent = llParent;
    this.mLeftImg = mLeftImg;
    this.mTitleRightImg = mTitleRightImg;
    this.mTitleRightTv = mTitleRightTv;
    this.mTitleToolBar = mTitleToolBar;
    this.mTitleTv = mTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; the attach flag given to the inflater is always
    // false.
    View root = inflater.inflate(R.layout.activity_base_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.content_layout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // There is no lookup for llParent: the root is cast directly, so a root that is not a
      // LinearLayout throws a ClassCastException here, before the remaining ids are checked.
      LinearLayout llParent = (LinearLayout) rootView;

      id = R.id.mLeftImg;
      ImageView mLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (mLeftImg == null) {
        break missingId;
      }

      id = R.id.mTitleRightImg;
      ImageView mTitleRightImg = ViewBindings.findChildViewById(rootView, id);
      if (mTitleRightImg == null) {
        break missingId;
      }

      id = R.id.mTitleRightTv;
      TextView mTitleRightTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleRightTv == null) {
        break missingId;
      }

      id = R.id.mTitleToolBar;
      Toolbar mTitleToolBar = ViewBindings.findChildViewById(rootView, id);
      if (mTitleToolBar == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      // Each lookup searches the root's descendants, so every id must belong to a view inside the
      // root, not to the root itself.
      ChangeTextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      return new ActivityBaseNewBinding((LinearLayout) rootView, contentLayout, llParent, mLeftImg,
          mTitleRightImg, mTitleRightTv, mTitleToolBar, mTitleTv);
    }
    // id holds whichever lookup broke out; getResourceName turns it into the package:type/name
    // form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
