/*
 * Gives typed access to the views of the remote waiting-room screen layout, so callers read fields
 * instead of searching the view tree themselves. An instance comes either from inflate, which
 * inflates R.layout.activity_remote_waiting_room_new and passes the new root to bind, or from
 * calling bind on a view that is already inflated. bind looks up each required child by id in a
 * fixed order and either builds the immutable binding or throws a NullPointerException naming the
 * first id it could not find. The title area is exposed as its own nested LayoutTitleBindBinding
 * rather than as a raw view. getRoot returns the ConstraintLayout that all other fields sit under.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.lihang.ShadowLayout;
import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.pinscomponentremoteprogram.view.ChangeTextView;

/**
 * Instances can only be built by bind through the private constructor, so once a caller holds one,
 * every field refers to a view that was found in this layout.
 */
public final class ActivityRemoteWaitingRoomNewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot so callers can
   * attach it, for example with setContentView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChangeTextView checkFailTv;

  @NonNull
  public final ShapeableImageView ivDoctorPhoto;

  @NonNull
  public final ShadowLayout mCheckCard;

  @NonNull
  public final ChangeTextView mCheckCardTitleTv;

  @NonNull
  public final RelativeLayout mCheckStrokeTv;

  @NonNull
  public final TextView mCheckTv;

  @NonNull
  public final ConstraintLayout mDoctorCard;

  @NonNull
  public final ShadowLayout mFailCard;

  @NonNull
  public final TextView mFailContentTv;

  @NonNull
  public final ImageView mFailControllerImg;

  @NonNull
  public final ConstraintLayout mFailtrokeTv;

  @NonNull
  public final RelativeLayout mPermissionToOpenRv;

  @NonNull
  public final RelativeLayout mPermissionToPayVideoRv;

  @NonNull
  public final TextView mPermissionToPayVideoTv;

  @NonNull
  public final ShadowLayout mSuccessCard;

  @NonNull
  public final ImageView mSuccessControllerImg;

  @NonNull
  public final ConstraintLayout mSuccessStrokeTv;

  /**
   * Wraps the view with id mTitleLayout in its own binding, so the title's children are reached
   * through this object rather than through fields of this class.
   */
  @NonNull
  public final LayoutTitleBindBinding mTitleLayout;

  @NonNull
  public final TextView mToOpenTv;

  /**
   * Typed as plain View because bind looks it up without a more specific class.
   */
  @NonNull
  public final View mTopBg;

  @NonNull
  public final ShadowLayout mTopCard;

  @NonNull
  public final ImageView mVideoImg;

  @NonNull
  public final ImageView mWaitImg;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvDoctorStatus;

  @NonNull
  public final TextView tvDoctorText;

  @NonNull
  public final ProgressBar typeProgressBar;

  private ActivityRemoteWaitingRoomNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChangeTextView checkFailTv, @NonNull ShapeableImageView ivDoctorPhoto,
      @NonNull ShadowLayout mCheckCard, @NonNull ChangeTextView mCheckCardTitleTv,
      @NonNull RelativeLayout mCheckStrokeTv, @NonNull TextView mCheckTv,
      @NonNull ConstraintLayout mDoctorCard, @NonNull ShadowLayout mFailCard,
      @NonNull TextView mFailContentTv, @NonNull ImageView mFailControllerImg,
      @NonNull ConstraintLayout mFailtrokeTv, @NonNull RelativeLayout mPermissionToOpenRv,
      @NonNull RelativeLayout mPermissionToPayVideoRv, @NonNull TextView mPermissionToPayVideoTv,
      @NonNull ShadowLayout mSuccessCard, @NonNull ImageView mSuccessControllerImg,
      @NonNull ConstraintLayout mSuccessStrokeTv, @NonNull LayoutTitleBindBinding mTitleLayout,
      @NonNull TextView mToOpenTv, @NonNull View mTopBg, @NonNull ShadowLayout mTopCard,
      @NonNull ImageView mVideoImg, @NonNull ImageView mWaitImg, @NonNull TextView tvDoctorName,
      @NonNull TextView tvDoctorStatus, @NonNull TextView tvDoctorText,
      @NonNull ProgressBar typeProgressBar) {
    this.rootView = rootView;
    this.checkFailTv = checkFailTv;
    this.ivDoctorPhoto = ivDoctorPhoto;
    this.mCheckCard = mCheckCard;
    this.mCheckCardTitleTv = mCheckCardTitleTv;
    this.mCheckStrokeTv = mCheckStrokeTv;
    this.mCheckTv = mCheckTv;
    this.mDoctorCard = mDoctorCard;
    this.mFailCard = mFailCard;
    this.mFailContentTv = mFailContentTv;
    this.mFailControllerImg = mFailControllerImg;
    this.mFailtrokeTv = mFailtrokeTv;
    this.mPermissionToOpenRv = mPermissionToOpenRv;
    this.mPermissionToPayVideoRv = mPermissionToPayVideoRv;
    this.mPermissionToPayVideoTv = mPermissionToPayVideoTv;
    this.mSuccessCard = mSuccessCard;
    this.mSuccessControllerImg = mSuccessControllerImg;
    this.mSuccessStrokeTv = mSuccessStrokeTv;
    this.mTitleLayout = mTitleLayout;
    this.mToOpenTv = mToOpenTv;
    this.mTopBg = mTopBg;
    this.mTopCard = mTopCard;
    this.mVideoImg = mVideoImg;
    this.mWaitImg = mWaitImg;
    this.tvDoctorName = tvDoctorName;
    this.tvDoctorStatus = tvDoctorStatus;
    this.tvDoctorText = tvDoctorText;
    this.typeProgressBar = typeProgressBar;
  }

  /**
   * Returns the same ConstraintLayout that bind received, not a copy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller attaches it.
   */
  @NonNull
  public static ActivityRemoteWaitingRoomNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Use this form when the layout should take its layout params from a container.
   */
  @NonNull
  public static ActivityRemoteWaitingRoomNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can create fitting layout params, but false so the inflater
    // returns the layout root itself instead of parent.
    View root = inflater.inflate(R.layout.activity_remote_waiting_room_new, parent, false);
    // Attaching is done here by hand; with attachToParent true, parent must be non-null, since
    // addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required view absent from the inflated layout makes this call throw, so a layout and
    // this class must be changed together.
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere; the view must be a ConstraintLayout or the final cast fails
   * with a ClassCastException.
   */
  @NonNull
  public static ActivityRemoteWaitingRoomNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    // Every lookup first stores its id in id, so a break leaves id holding exactly the id that was
    // not found; later lookups are skipped.
    missingId: {
      id = R.id.checkFailTv;
      // findChildViewById searches the root's descendants and yields null when no view has this
      // id; the result is assigned to the declared type without a check.
      ChangeTextView checkFailTv = ViewBindings.findChildViewById(rootView, id);
      if (checkFailTv == null) {
        break missingId;
      }

      id = R.id.iv_doctor_photo;
      ShapeableImageView ivDoctorPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivDoctorPhoto == null) {
        break missingId;
      }

      id = R.id.mCheckCard;
      ShadowLayout mCheckCard = ViewBindings.findChildViewById(rootView, id);
      if (mCheckCard == null) {
        break missingId;
      }

      id = R.id.mCheckCardTitleTv;
      ChangeTextView mCheckCardTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mCheckCardTitleTv == null) {
        break missingId;
      }

      id = R.id.mCheckStrokeTv;
      RelativeLayout mCheckStrokeTv = ViewBindings.findChildViewById(rootView, id);
      if (mCheckStrokeTv == null) {
        break missingId;
      }

      id = R.id.mCheckTv;
      TextView mCheckTv = ViewBindings.findChildViewById(rootView, id);
      if (mCheckTv == null) {
        break missingId;
      }

      id = R.id.mDoctorCard;
      ConstraintLayout mDoctorCard = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorCard == null) {
        break missingId;
      }

      id = R.id.mFailCard;
      ShadowLayout mFailCard = ViewBindings.findChildViewById(rootView, id);
      if (mFailCard == null) {
        break missingId;
      }

      id = R.id.mFailContentTv;
      TextView mFailContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mFailContentTv == null) {
        break missingId;
      }

      id = R.id.mFailControllerImg;
      ImageView mFailControllerImg = ViewBindings.findChildViewById(rootView, id);
      if (mFailControllerImg == null) {
        break missingId;
      }

      id = R.id.mFailtrokeTv;
      ConstraintLayout mFailtrokeTv = ViewBindings.findChildViewById(rootView, id);
      if (mFailtrokeTv == null) {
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

      id = R.id.mSuccessCard;
      ShadowLayout mSuccessCard = ViewBindings.findChildViewById(rootView, id);
      if (mSuccessCard == null) {
        break missingId;
      }

      id = R.id.mSuccessControllerImg;
      ImageView mSuccessControllerImg = ViewBindings.findChildViewById(rootView, id);
      if (mSuccessControllerImg == null) {
        break missingId;
      }

      id = R.id.mSuccessStrokeTv;
      ConstraintLayout mSuccessStrokeTv = ViewBindings.findChildViewById(rootView, id);
      if (mSuccessStrokeTv == null) {
        break missingId;
      }

      id = R.id.mTitleLayout;
      // Looked up as a plain View because only its children are read, through the nested binding
      // made below.
      View mTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTitleLayout == null) {
        break missingId;
      }
      // Built before the later lookups, so the nested binding exists even if a later id is then
      // missing and the whole bind throws.
      LayoutTitleBindBinding binding_mTitleLayout = LayoutTitleBindBinding.bind(mTitleLayout);

      id = R.id.mToOpenTv;
      TextView mToOpenTv = ViewBindings.findChildViewById(rootView, id);
      if (mToOpenTv == null) {
        break missingId;
      }

      id = R.id.mTopBg;
      View mTopBg = ViewBindings.findChildViewById(rootView, id);
      if (mTopBg == null) {
        break missingId;
      }

      id = R.id.mTopCard;
      ShadowLayout mTopCard = ViewBindings.findChildViewById(rootView, id);
      if (mTopCard == null) {
        break missingId;
      }

      id = R.id.mVideoImg;
      ImageView mVideoImg = ViewBindings.findChildViewById(rootView, id);
      if (mVideoImg == null) {
        break missingId;
      }

      id = R.id.mWaitImg;
      ImageView mWaitImg = ViewBindings.findChildViewById(rootView, id);
      if (mWaitImg == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_doctor_status;
      TextView tvDoctorStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorStatus == null) {
        break missingId;
      }

      id = R.id.tv_doctor_text;
      TextView tvDoctorText = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorText == null) {
        break missingId;
      }

      id = R.id.typeProgressBar;
      ProgressBar typeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (typeProgressBar == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded, which is the only way a binding is returned.
      return new ActivityRemoteWaitingRoomNewBinding((ConstraintLayout) rootView, checkFailTv,
          ivDoctorPhoto, mCheckCard, mCheckCardTitleTv, mCheckStrokeTv, mCheckTv, mDoctorCard,
          mFailCard, mFailContentTv, mFailControllerImg, mFailtrokeTv, mPermissionToOpenRv,
          mPermissionToPayVideoRv, mPermissionToPayVideoTv, mSuccessCard, mSuccessControllerImg,
          mSuccessStrokeTv, binding_mTitleLayout, mToOpenTv, mTopBg, mTopCard, mVideoImg, mWaitImg,
          tvDoctorName, tvDoctorStatus, tvDoctorText, typeProgressBar);
    }
    // getResourceName turns the numeric id into the package:type/entry form, so a missing
    // mCheckCard, for example, is reported as its full id name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Turns a layout that does not match this class into an immediate failure at bind time,
    // instead of a null field used later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
