/*
 * Holds typed references to the views of the layout_title_bind title bar: a ConstraintLayout root,
 * a RelativeLayout, two ImageViews and a ChangeTextView. Callers get an instance through inflate,
 * which builds the tree from the layout resource and passes it to bind, or they call bind directly
 * on a tree that is already inflated. bind resolves every child by id before the private
 * constructor runs, so no instance is created while a view is missing. Every field is final and
 * set once, so an instance stays tied to the single tree it was bound from.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView;

public final class LayoutTitleBindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout mBackRv;

  @NonNull
  public final ImageView mLeftImg;

  @NonNull
  public final ImageView mRightImg;

  @NonNull
  public final ChangeTextView mTitleTv;

  private LayoutTitleBindBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout mBackRv, @NonNull ImageView mLeftImg, @NonNull ImageView mRightImg,
      @NonNull ChangeTextView mTitleTv) {
    this.rootView = rootView;
    this.mBackRv = mBackRv;
    this.mLeftImg = mLeftImg;
    this.mRightImg = mRightImg;
    this.mTitleTv = mTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTitleBindBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot create layout params for the root, so the root's XML
    // width and height attributes take effect only once the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTitleBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets matching layout params, and attachment happens
    // separately below. If attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_title_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTitleBindBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break leaves id holding the first absent view.
    // For example, if mBackRv is found but mLeftImg is not, the error names mLeftImg, and
    // mRightImg and mTitleTv are never searched.
    missingId: {
      id = R.id.mBackRv;
      RelativeLayout mBackRv = ViewBindings.findChildViewById(rootView, id);
      if (mBackRv == null) {
        break missingId;
      }

      id = R.id.mLeftImg;
      ImageView mLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (mLeftImg == null) {
        break missingId;
      }

      id = R.id.mRightImg;
      ImageView mRightImg = ViewBindings.findChildViewById(rootView, id);
      if (mRightImg == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      ChangeTextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new LayoutTitleBindBinding((ConstraintLayout) rootView, mBackRv, mLeftImg, mRightImg,
          mTitleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
