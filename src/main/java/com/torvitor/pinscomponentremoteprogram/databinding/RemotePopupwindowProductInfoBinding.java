/*
 * Wraps the views of the remote_popupwindow_product_info layout so callers reach each one through
 * a typed final field instead of repeated findViewById calls. Either inflate overload builds the
 * view tree and hands its root to bind. bind resolves every required child by ID and passes them
 * all to the private constructor, and it can also be called directly on a tree that is already
 * inflated. Once built, the object holds fixed references and does no further lookup, so it
 * reflects whichever tree it was bound to.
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

/**
 * Implements ViewBinding so generic code can get the root through getRoot without knowing this
 * layout's concrete type.
 */
public final class RemotePopupwindowProductInfoBinding implements ViewBinding {
  /**
   * The same object as mBack. It is kept private so getRoot can return it under the ViewBinding
   * contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not found by ID: bind casts the root itself into this field, so mBack and getRoot() return the
   * same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout mBack;

  @NonNull
  public final ImageView mCloseImg;

  @NonNull
  public final TextView mCompeteVersion;

  @NonNull
  public final RelativeLayout mModelRv;

  @NonNull
  public final TextView mModelTitle;

  @NonNull
  public final TextView mModelTv;

  @NonNull
  public final RelativeLayout mNameRv;

  @NonNull
  public final TextView mNameTitle;

  @NonNull
  public final TextView mNameTv;

  @NonNull
  public final TextView mProductDate;

  @NonNull
  public final RelativeLayout mProductDateRv;

  @NonNull
  public final TextView mProductDateTitle;

  @NonNull
  public final TextView mProductName;

  @NonNull
  public final TextView mPublishVersion;

  @NonNull
  public final ImageView mQrImg;

  @NonNull
  public final TextView mQrText;

  @NonNull
  public final RelativeLayout mRegisterRv;

  @NonNull
  public final TextView mRegisterTitle;

  @NonNull
  public final RelativeLayout mStandardRv;

  @NonNull
  public final TextView mStandardTitle;

  @NonNull
  public final TextView mStandardTv;

  @NonNull
  public final TextView mTitleTv;

  @NonNull
  public final TextView mUserDate;

  @NonNull
  public final RelativeLayout mUserDateRv;

  @NonNull
  public final TextView mUserDateTitle;

  @NonNull
  public final RelativeLayout mVersionNameRv;

  @NonNull
  public final TextView mVersionNameTitle;

  @NonNull
  public final RelativeLayout mVersionRv;

  @NonNull
  public final TextView mVersionTitle;

  @NonNull
  public final TextView mWeb;

  @NonNull
  public final RelativeLayout mWebRv;

  @NonNull
  public final TextView mWebTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument. The
   * parameter order must match the argument list in bind's return statement exactly. Most
   * neighbours share the TextView type, so a swap would still compile and silently assign the
   * wrong view to a field.
   */
  private RemotePopupwindowProductInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mBack, @NonNull ImageView mCloseImg,
      @NonNull TextView mCompeteVersion, @NonNull RelativeLayout mModelRv,
      @NonNull TextView mModelTitle, @NonNull TextView mModelTv, @NonNull RelativeLayout mNameRv,
      @NonNull TextView mNameTitle, @NonNull TextView mNameTv, @NonNull TextView mProductDate,
      @NonNull RelativeLayout mProductDateRv, @NonNull TextView mProductDateTitle,
      @NonNull TextView mProductName, @NonNull TextView mPublishVersion, @NonNull ImageView mQrImg,
      @NonNull TextView mQrText, @NonNull RelativeLayout mRegisterRv,
      @NonNull TextView mRegisterTitle, @NonNull RelativeLayout mStandardRv,
      @NonNull TextView mStandardTitle, @NonNull TextView mStandardTv, @NonNull TextView mTitleTv,
      @NonNull TextView mUserDate, @NonNull RelativeLayout mUserDateRv,
      @NonNull TextView mUserDateTitle, @NonNull RelativeLayout mVersionNameRv,
      @NonNull TextView mVersionNameTitle, @NonNull RelativeLayout mVersionRv,
      @NonNull TextView mVersionTitle, @NonNull TextView mWeb, @NonNull RelativeLayout mWebRv,
      @NonNull TextView mWebTitle) {
    this.rootView = rootView;
    this.mBack = mBack;
    this.mCloseImg = mCloseImg;
    this.mCompeteVersion = mCompeteVersion;
    this.mModelRv = mModelRv;
    this.mModelTitle = mModelTitle;
    this.mModelTv = mModelTv;
    this.mNameRv = mNameRv;
    this.mNameTitle = mNameTitle;
    this.mNameTv = mNameTv;
    this.mProductDate = mProductDate;
    this.mProductDateRv = mProductDateRv;
    this.mProductDateTitle = mProductDateTitle;
    this.mProductName = mProductName;
    this.mPublishVersion = mPublishVersion;
    this.mQrImg = mQrImg;
    this.mQrText = mQrText;
    this.mRegisterRv = mRegisterRv;
    this.mRegisterTitle = mRegisterTitle;
    this.mStandardRv = mStandardRv;
    this.mStandardTitle = mStandardTitle;
    this.mStandardTv = mStandardTv;
    this.mTitleTv = mTitleTv;
    this.mUserDate = mUserDate;
    this.mUserDateRv = mUserDateRv;
    this.mUserDateTitle = mUserDateTitle;
    this.mVersionNameRv = mVersionNameRv;
    this.mVersionNameTitle = mVersionNameTitle;
    this.mVersionRv = mVersionRv;
    this.mVersionTitle = mVersionTitle;
    this.mWeb = mWeb;
    this.mWebRv = mWebRv;
    this.mWebTitle = mWebTitle;
  }

  /**
   * Returns the top of the bound tree, which is the view to attach or display.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes have nothing to build LayoutParams
   * from, and the caller must supply them when attaching.
   */
  @NonNull
  public static RemotePopupwindowProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemotePopupwindowProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so that its LayoutParams type is used for the root. attachToRoot stays
    // false and attaching happens separately below, so the returned view is the inflated layout
    // rather than parent.
    View root = inflater.inflate(R.layout.remote_popupwindow_product_info, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is what validates the tree. A layout missing a required ID fails here after inflation,
    // and if attachToParent was true, the root has already been added to parent by then.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout and that holds every listed ID beneath it. A
   * root of another class fails with ClassCastException at the first cast.
   */
  @NonNull
  public static RemotePopupwindowProductInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so when a check breaks out of this block, id
    // still names the missing view. Success returns from inside the block and never reaches the
    // code after it.
    missingId: {
      // mBack is the root itself rather than a child, so it needs no lookup or null check.
      ConstraintLayout mBack = (ConstraintLayout) rootView;

      id = R.id.mCloseImg;
      // findChildViewById takes its return type from the variable it is assigned to. A view under
      // this ID with a different class therefore fails with ClassCastException rather than
      // returning null.
      ImageView mCloseImg = ViewBindings.findChildViewById(rootView, id);
      // Checks run in the listed order and stop at the first missing ID. Later IDs are never
      // examined, so one failure reports one name even if several views are absent.
      if (mCloseImg == null) {
        break missingId;
      }

      id = R.id.mCompeteVersion;
      TextView mCompeteVersion = ViewBindings.findChildViewById(rootView, id);
      if (mCompeteVersion == null) {
        break missingId;
      }

      id = R.id.mModelRv;
      RelativeLayout mModelRv = ViewBindings.findChildViewById(rootView, id);
      if (mModelRv == null) {
        break missingId;
      }

      id = R.id.mModelTitle;
      TextView mModelTitle = ViewBindings.findChildViewById(rootView, id);
      if (mModelTitle == null) {
        break missingId;
      }

      id = R.id.mModelTv;
      TextView mModelTv = ViewBindings.findChildViewById(rootView, id);
      if (mModelTv == null) {
        break missingId;
      }

      id = R.id.mNameRv;
      RelativeLayout mNameRv = ViewBindings.findChildViewById(rootView, id);
      if (mNameRv == null) {
        break missingId;
      }

      id = R.id.mNameTitle;
      TextView mNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNameTitle == null) {
        break missingId;
      }

      id = R.id.mNameTv;
      TextView mNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mNameTv == null) {
        break missingId;
      }

      id = R.id.mProductDate;
      TextView mProductDate = ViewBindings.findChildViewById(rootView, id);
      if (mProductDate == null) {
        break missingId;
      }

      id = R.id.mProductDateRv;
      RelativeLayout mProductDateRv = ViewBindings.findChildViewById(rootView, id);
      if (mProductDateRv == null) {
        break missingId;
      }

      id = R.id.mProductDateTitle;
      TextView mProductDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (mProductDateTitle == null) {
        break missingId;
      }

      id = R.id.mProductName;
      TextView mProductName = ViewBindings.findChildViewById(rootView, id);
      if (mProductName == null) {
        break missingId;
      }

      id = R.id.mPublishVersion;
      TextView mPublishVersion = ViewBindings.findChildViewById(rootView, id);
      if (mPublishVersion == null) {
        break missingId;
      }

      id = R.id.mQrImg;
      ImageView mQrImg = ViewBindings.findChildViewById(rootView, id);
      // Example: if the layout lacks mQrImg, the thirteen lookups before it succeed, id keeps
      // R.id.mQrImg, and the exception text ends with :id/mQrImg.
      if (mQrImg == null) {
        break missingId;
      }

      id = R.id.mQrText;
      TextView mQrText = ViewBindings.findChildViewById(rootView, id);
      if (mQrText == null) {
        break missingId;
      }

      id = R.id.mRegisterRv;
      RelativeLayout mRegisterRv = ViewBindings.findChildViewById(rootView, id);
      if (mRegisterRv == null) {
        break missingId;
      }

      id = R.id.mRegisterTitle;
      TextView mRegisterTitle = ViewBindings.findChildViewById(rootView, id);
      if (mRegisterTitle == null) {
        break missingId;
      }

      id = R.id.mStandardRv;
      RelativeLayout mStandardRv = ViewBindings.findChildViewById(rootView, id);
      if (mStandardRv == null) {
        break missingId;
      }

      id = R.id.mStandardTitle;
      TextView mStandardTitle = ViewBindings.findChildViewById(rootView, id);
      if (mStandardTitle == null) {
        break missingId;
      }

      id = R.id.mStandardTv;
      TextView mStandardTv = ViewBindings.findChildViewById(rootView, id);
      if (mStandardTv == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      id = R.id.mUserDate;
      TextView mUserDate = ViewBindings.findChildViewById(rootView, id);
      if (mUserDate == null) {
        break missingId;
      }

      id = R.id.mUserDateRv;
      RelativeLayout mUserDateRv = ViewBindings.findChildViewById(rootView, id);
      if (mUserDateRv == null) {
        break missingId;
      }

      id = R.id.mUserDateTitle;
      TextView mUserDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (mUserDateTitle == null) {
        break missingId;
      }

      id = R.id.mVersionNameRv;
      RelativeLayout mVersionNameRv = ViewBindings.findChildViewById(rootView, id);
      if (mVersionNameRv == null) {
        break missingId;
      }

      id = R.id.mVersionNameTitle;
      TextView mVersionNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (mVersionNameTitle == null) {
        break missingId;
      }

      id = R.id.mVersionRv;
      RelativeLayout mVersionRv = ViewBindings.findChildViewById(rootView, id);
      if (mVersionRv == null) {
        break missingId;
      }

      id = R.id.mVersionTitle;
      TextView mVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (mVersionTitle == null) {
        break missingId;
      }

      id = R.id.mWeb;
      TextView mWeb = ViewBindings.findChildViewById(rootView, id);
      if (mWeb == null) {
        break missingId;
      }

      id = R.id.mWebRv;
      RelativeLayout mWebRv = ViewBindings.findChildViewById(rootView, id);
      if (mWebRv == null) {
        break missingId;
      }

      id = R.id.mWebTitle;
      TextView mWebTitle = ViewBindings.findChildViewById(rootView, id);
      if (mWebTitle == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so the private rootView field and mBack
      // refer to the same view.
      return new RemotePopupwindowProductInfoBinding((ConstraintLayout) rootView, mBack, mCloseImg,
          mCompeteVersion, mModelRv, mModelTitle, mModelTv, mNameRv, mNameTitle, mNameTv,
          mProductDate, mProductDateRv, mProductDateTitle, mProductName, mPublishVersion, mQrImg,
          mQrText, mRegisterRv, mRegisterTitle, mStandardRv, mStandardTitle, mStandardTv, mTitleTv,
          mUserDate, mUserDateRv, mUserDateTitle, mVersionNameRv, mVersionNameTitle, mVersionRv,
          mVersionTitle, mWeb, mWebRv, mWebTitle);
    }
    // Reached only through a break, so id is always set. getResourceName returns the
    // package:id/name form and throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as an unchecked NullPointerException, so callers are not forced to handle it, and a
    // missing view surfaces as a crash at bind time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
