/*
 * Holds typed references to the views of the activity_bind_controller_final_remote layout, so
 * callers need no per-view lookups. Either inflate overload builds the view tree and hands it to
 * bind. bind looks up each required child by ID in a fixed order, wraps the included title view in
 * its own LayoutTitleBindBinding, and only then calls the private constructor. Every field is
 * final, so a binding always reflects the tree it was bound to and must be rebuilt if the layout
 * is inflated again. A required view missing from the tree stops binding with an exception that
 * names that view.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lihang.ShadowLayout;
import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The view fields are
 * public and final, so callers read them directly but cannot reassign them.
 */
public final class ActivityBindControllerFinalRemoteBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView mBindRv;

  @NonNull
  public final ChangeTextView mBindSuccess;

  @NonNull
  public final ConstraintLayout mBluetoothCard;

  @NonNull
  public final ImageView mBluetoothImg;

  @NonNull
  public final ShadowLayout mBluetoothSl;

  @NonNull
  public final TextView mBluetoothStatusTv;

  @NonNull
  public final ConstraintLayout mBottomCl;

  @NonNull
  public final TextView mConsultText;

  @NonNull
  public final TextView mContentTv;

  @NonNull
  public final ShadowLayout mControllerCard;

  @NonNull
  public final ImageView mControllerImg;

  @NonNull
  public final NestedScrollView mList;

  @NonNull
  public final TextView mPhoneTV;

  @NonNull
  public final TextView mSeachTv;

  @NonNull
  public final RelativeLayout mTextRv;

  /**
   * A nested binding for the included title layout rather than a plain view, so the title's
   * children are reached through that object's own fields.
   */
  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  @NonNull
  public final TextView mToConsult;

  @NonNull
  public final ChangeTextView mToPayVideo;

  @NonNull
  public final ProgressBar typeProgressBar;

  /**
   * Private, so instances come only from bind, which has already found every argument in the tree;
   * the constructor stores references and does no checks of its own.
   */
  private ActivityBindControllerFinalRemoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView mBindRv, @NonNull ChangeTextView mBindSuccess,
      @NonNull ConstraintLayout mBluetoothCard, @NonNull ImageView mBluetoothImg,
      @NonNull ShadowLayout mBluetoothSl, @NonNull TextView mBluetoothStatusTv,
      @NonNull ConstraintLayout mBottomCl, @NonNull TextView mConsultText,
      @NonNull TextView mContentTv, @NonNull ShadowLayout mControllerCard,
      @NonNull ImageView mControllerImg, @NonNull NestedScrollView mList,
      @NonNull TextView mPhoneTV, @NonNull TextView mSeachTv, @NonNull RelativeLayout mTextRv,
      @NonNull LayoutTitleBindBinding mTitleLayout, @NonNull TextView mToConsult,
      @NonNull ChangeTextView mToPayVideo, @NonNull ProgressBar typeProgressBar) {
    this.rootView = rootView;
    this.mBindRv = mBindRv;
    this.mBindSuccess = mBindSuccess;
    this.mBluetoothCard = mBluetoothCard;
    this.mBluetoothImg = mBluetoothImg;
    this.mBluetoothSl = mBluetoothSl;
    this.mBluetoothStatusTv = mBluetoothStatusTv;
    this.mBottomCl = mBottomCl;
    this.mConsultText = mConsultText;
    this.mContentTv = mContentTv;
    this.mControllerCard = mControllerCard;
    this.mControllerImg = mControllerImg;
    this.mList = mList;
    this.mPhoneTV = mPhoneTV;
    this.mSeachTv = mSeachTv;
    this.mTextRv = mTextRv;
    this.mTitleLayout = mTitleLayout;
    this.mToConsult = mToConsult;
    this.mToPayVideo = mToPayVideo;
    this.typeProgressBar = typeProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact root passed to bind, typed as ConstraintLayout because bind casts it to
    // that type.
    return rootView;
  }

  @NonNull
  public static ActivityBindControllerFinalRemoteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params for the root, so the layout_
    // attributes on the layout's root are ignored until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindControllerFinalRemoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent only supplies the root's layout params and the
    // view is added explicitly below. Passing true would make inflate return the parent instead of
    // the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.activity_bind_controller_final_remote, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the add, so if a view is missing, the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityBindControllerFinalRemoteBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.mBindRv;
      // findChildViewById returns null when no descendant has this ID; the check below turns that
      // into a jump out of the block.
      RecyclerView mBindRv = ViewBindings.findChildViewById(rootView, id);
      if (mBindRv == null) {
        break missingId;
      }

      id = R.id.mBindSuccess;
      ChangeTextView mBindSuccess = ViewBindings.findChildViewById(rootView, id);
      if (mBindSuccess == null) {
        break missingId;
      }

      id = R.id.mBluetoothCard;
      ConstraintLayout mBluetoothCard = ViewBindings.findChildViewById(rootView, id);
      if (mBluetoothCard == null) {
        break missingId;
      }

      id = R.id.mBluetoothImg;
      ImageView mBluetoothImg = ViewBindings.findChildViewById(rootView, id);
      if (mBluetoothImg == null) {
        break missingId;
      }

      id = R.id.mBluetoothSl;
      ShadowLayout mBluetoothSl = ViewBindings.findChildViewById(rootView, id);
      if (mBluetoothSl == null) {
        break missingId;
      }

      id = R.id.mBluetoothStatusTv;
      TextView mBluetoothStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (mBluetoothStatusTv == null) {
        break missingId;
      }

      id = R.id.mBottomCl;
      ConstraintLayout mBottomCl = ViewBindings.findChildViewById(rootView, id);
      if (mBottomCl == null) {
        break missingId;
      }

      id = R.id.mConsultText;
      TextView mConsultText = ViewBindings.findChildViewById(rootView, id);
      if (mConsultText == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      id = R.id.mControllerCard;
      ShadowLayout mControllerCard = ViewBindings.findChildViewById(rootView, id);
      if (mControllerCard == null) {
        break missingId;
      }

      id = R.id.mControllerImg;
      ImageView mControllerImg = ViewBindings.findChildViewById(rootView, id);
      if (mControllerImg == null) {
        break missingId;
      }

      id = R.id.mList;
      NestedScrollView mList = ViewBindings.findChildViewById(rootView, id);
      if (mList == null) {
        break missingId;
      }

      id = R.id.mPhoneTV;
      TextView mPhoneTV = ViewBindings.findChildViewById(rootView, id);
      if (mPhoneTV == null) {
        break missingId;
      }

      id = R.id.mSeachTv;
      TextView mSeachTv = ViewBindings.findChildViewById(rootView, id);
      if (mSeachTv == null) {
        break missingId;
      }

      id = R.id.mTextRv;
      RelativeLayout mTextRv = ViewBindings.findChildViewById(rootView, id);
      if (mTextRv == null) {
        break missingId;
      }

      id = R.id.mTitleLayout;
      // Found as a plain View because it is the root of an included layout.
      // LayoutTitleBindBinding.bind then resolves that layout's own children, and it can fail on
      // its own before the remaining lookups run.
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      id = R.id.mToConsult;
      TextView mToConsult = ViewBindings.findChildViewById(rootView, id);
      if (mToConsult == null) {
        break missingId;
      }

      id = R.id.mToPayVideo;
      ChangeTextView mToPayVideo = ViewBindings.findChildViewById(rootView, id);
      if (mToPayVideo == null) {
        break missingId;
      }

      id = R.id.typeProgressBar;
      ProgressBar typeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (typeProgressBar == null) {
        break missingId;
      }

      // Reached only when all lookups succeed, so no caller ever receives a partly filled binding.
      return new ActivityBindControllerFinalRemoteBinding((ConstraintLayout) rootView, mBindRv,
          mBindSuccess, mBluetoothCard, mBluetoothImg, mBluetoothSl, mBluetoothStatusTv,
          mBottomCl, mConsultText, mContentTv, mControllerCard, mControllerImg, mList, mPhoneTV,
          mSeachTv, mTextRv, binding_mTitleLayout, mToConsult, mToPayVideo, typeProgressBar);
    }
    // Example: if mBindRv and mBindSuccess are found but mBluetoothCard is not, id still holds
    // R.id.mBluetoothCard and the message carries that ID's full resource name. The views after it
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
