/*
 * Binds the popupwindow_gardaza_reset_param layout: a ConstraintLayout root containing TextViews,
 * ImageViews, a LinearLayout, a plain View and a ProportionLineView from the base_common.view
 * package. inflate builds the tree from the layout resource and passes it to bind. bind fills
 * eight references in a fixed order and throws at the first id it cannot find, so a partial
 * binding is never returned. getRoot hands back the same root that bind received.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;
import com.torvitor.base_common.view.ProportionLineView;

/**
 * Binding for popupwindow_gardaza_reset_param. All eight child fields are non-null once an
 * instance exists.
 */
public final class PopupwindowGardazaResetParamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mConfirmTv;

  /**
   * ProportionLineView comes from another package. bind checks only that a view with this id
   * exists and is of this type.
   */
  @NonNull
  public final ProportionLineView mLine;

  @NonNull
  public final ImageView mTipImg;

  @NonNull
  public final TextView mTipTv;

  @NonNull
  public final ImageView mTitleImg;

  @NonNull
  public final TextView mTitleTv;

  @NonNull
  public final LinearLayout mTopLl;

  @NonNull
  public final View mView;

  /**
   * The constructor is private, so every instance comes from bind after all eight lookups have
   * succeeded.
   */
  private PopupwindowGardazaResetParamBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView mConfirmTv, @NonNull ProportionLineView mLine, @NonNull ImageView mTipImg,
      @NonNull TextView mTipTv, @NonNull ImageView mTitleImg, @NonNull TextView mTitleTv,
      @NonNull LinearLayout mTopLl, @NonNull View mView) {
    this.rootView = rootView;
    this.mConfirmTv = mConfirmTv;
    this.mLine = mLine;
    this.mTipImg = mTipImg;
    this.mTipTv = mTipTv;
    this.mTitleImg = mTitleImg;
    this.mTitleTv = mTitleTv;
    this.mTopLl = mTopLl;
    this.mView = mView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupwindowGardazaResetParamBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params until the caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupwindowGardazaResetParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to build layout params. Attaching happens below and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.popupwindow_gardaza_reset_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupwindowGardazaResetParamBinding bind(@NonNull View rootView) {
    int id;
    // Example: if mTipTv is absent, mConfirmTv, mLine and mTipImg are found first, id becomes
    // R.id.mTipTv, and the thrown message names it.
    missingId: {
      id = R.id.mConfirmTv;
      TextView mConfirmTv = ViewBindings.findChildViewById(rootView, id);
      if (mConfirmTv == null) {
        break missingId;
      }

      id = R.id.mLine;
      // The result type is inferred from this declaration. A view under this id that is not a
      // ProportionLineView throws ClassCastException instead of reaching the null check.
      ProportionLineView mLine = ViewBindings.findChildViewById(rootView, id);
      if (mLine == null) {
        break missingId;
      }

      id = R.id.mTipImg;
      ImageView mTipImg = ViewBindings.findChildViewById(rootView, id);
      if (mTipImg == null) {
        break missingId;
      }

      id = R.id.mTipTv;
      TextView mTipTv = ViewBindings.findChildViewById(rootView, id);
      if (mTipTv == null) {
        break missingId;
      }

      id = R.id.mTitleImg;
      ImageView mTitleImg = ViewBindings.findChildViewById(rootView, id);
      if (mTitleImg == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      id = R.id.mTopLl;
      LinearLayout mTopLl = ViewBindings.findChildViewById(rootView, id);
      if (mTopLl == null) {
        break missingId;
      }

      id = R.id.mView;
      View mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so this line throws ClassCastException unless the
      // layout's root is a ConstraintLayout.
      return new PopupwindowGardazaResetParamBinding((ConstraintLayout) rootView, mConfirmTv,
          mLine, mTipImg, mTipTv, mTitleImg, mTitleTv, mTopLl, mView);
    }
    // Because id was set just before the failed search, the message always names the view whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
