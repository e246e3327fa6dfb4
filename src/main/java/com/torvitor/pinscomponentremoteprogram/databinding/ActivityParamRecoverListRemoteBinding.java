/*
 * Binds the activity_param_recover_list_remote layout to eight typed child views under a
 * ConstraintLayout root. inflate creates the view tree and calls bind, which finds each required
 * child by ID in turn and passes them all to the private constructor, or throws naming the first
 * one it cannot find. The binding only looks up views: it sets no adapter, text or listener.
 * Because instances come only from bind, every public field of a returned binding is non-null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityParamRecoverListRemoteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView emptyImg;

  @NonNull
  public final TextView emptyTv;

  @NonNull
  public final LinearLayout mBottomLl;

  @NonNull
  public final TextView mConfirmTv;

  @NonNull
  public final ImageView mParamLeftImg;

  @NonNull
  public final RecyclerView mParamRv;

  @NonNull
  public final TextView mTitleTv;

  @NonNull
  public final ConstraintLayout mTopCl;

  private ActivityParamRecoverListRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView emptyImg, @NonNull TextView emptyTv, @NonNull LinearLayout mBottomLl,
      @NonNull TextView mConfirmTv, @NonNull ImageView mParamLeftImg,
      @NonNull RecyclerView mParamRv, @NonNull TextView mTitleTv,
      @NonNull ConstraintLayout mTopCl) {
    this.rootView = rootView;
    this.emptyImg = emptyImg;
    this.emptyTv = emptyTv;
    this.mBottomLl = mBottomLl;
    this.mConfirmTv = mConfirmTv;
    this.mParamLeftImg = mParamLeftImg;
    this.mParamRv = mParamRv;
    this.mTitleTv = mTitleTv;
    this.mTopCl = mTopCl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParamRecoverListRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the caller is responsible for placing the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParamRecoverListRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent with attach false lets the root take layout params from parent; attachToParent
    // true then needs a non-null parent for the manual addView below.
    View root = inflater.inflate(R.layout.activity_param_recover_list_remote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParamRecoverListRemoteBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so after a break it names the first missing view in
    // the order emptyImg through mTopCl.
    missingId: {
      id = R.id.emptyImg;
      ImageView emptyImg = ViewBindings.findChildViewById(rootView, id);
      if (emptyImg == null) {
        break missingId;
      }

      id = R.id.emptyTv;
      TextView emptyTv = ViewBindings.findChildViewById(rootView, id);
      if (emptyTv == null) {
        break missingId;
      }

      id = R.id.mBottomLl;
      LinearLayout mBottomLl = ViewBindings.findChildViewById(rootView, id);
      if (mBottomLl == null) {
        break missingId;
      }

      id = R.id.mConfirmTv;
      TextView mConfirmTv = ViewBindings.findChildViewById(rootView, id);
      if (mConfirmTv == null) {
        break missingId;
      }

      id = R.id.mParamLeftImg;
      ImageView mParamLeftImg = ViewBindings.findChildViewById(rootView, id);
      if (mParamLeftImg == null) {
        break missingId;
      }

      id = R.id.mParamRv;
      RecyclerView mParamRv = ViewBindings.findChildViewById(rootView, id);
      if (mParamRv == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      id = R.id.mTopCl;
      ConstraintLayout mTopCl = ViewBindings.findChildViewById(rootView, id);
      if (mTopCl == null) {
        break missingId;
      }

      // Only reached when all eight lookups succeeded, so no null is passed to the constructor.
      return new ActivityParamRecoverListRemoteBinding((ConstraintLayout) rootView, emptyImg,
          emptyTv, mBottomLl, mConfirmTv, mParamLeftImg, mParamRv, mTitleTv, mTopCl);
    }
    // If emptyTv is absent, emptyImg is found, the loop of checks stops there, and the message
    // ends in id/emptyTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
