/*
 * Binds nine child views of the dialog_appointment_guide_new layout to public final fields: text
 * views, image views, a RelativeLayout and two plain views under a ConstraintLayout root. inflate
 * builds the tree and passes it to bind. bind checks the ids in field order and throws on the
 * first absent one, naming it. Only when all nine are found does it call the private constructor.
 * Callers then reach the views through the fields and the root through getRoot.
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
 * 指导预约dialog 样式
 */
public final class DialogAppointmentGuideNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final ImageView mCheckImg;

  @NonNull
  public final RelativeLayout mCheckRl;

  @NonNull
  public final TextView mContentTv;

  /**
   * mContentView is typed TextView, while mView and mView1 are bound as plain View, so the layout
   * may use any widget class under those two ids.
   */
  @NonNull
  public final TextView mContentView;

  @NonNull
  public final ImageView mTipImg;

  @NonNull
  public final TextView mTitleTv;

  @NonNull
  public final View mView;

  @NonNull
  public final View mView1;

  /**
   * Several neighbouring parameters share a type, such as TextView and ImageView. The argument
   * order in bind must follow this signature, because swapping two same-typed arguments would
   * still compile but bind the wrong views.
   */
  private DialogAppointmentGuideNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView button, @NonNull ImageView mCheckImg, @NonNull RelativeLayout mCheckRl,
      @NonNull TextView mContentTv, @NonNull TextView mContentView, @NonNull ImageView mTipImg,
      @NonNull TextView mTitleTv, @NonNull View mView, @NonNull View mView1) {
    this.rootView = rootView;
    this.button = button;
    this.mCheckImg = mCheckImg;
    this.mCheckRl = mCheckRl;
    this.mContentTv = mContentTv;
    this.mContentView = mContentView;
    this.mTipImg = mTipImg;
    this.mTitleTv = mTitleTv;
    this.mView = mView;
    this.mView1 = mView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppointmentGuideNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppointmentGuideNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached and attached here only when asked, so bind receives the layout
    // root. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_appointment_guide_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppointmentGuideNewBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // For example, if button and mCheckImg are found but mCheckRl is not, id equals R.id.mCheckRl
    // at the break. The thrown message then names that resource, and the remaining six lookups
    // never run.
    missingId: {
      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.mCheckImg;
      ImageView mCheckImg = ViewBindings.findChildViewById(rootView, id);
      if (mCheckImg == null) {
        break missingId;
      }

      id = R.id.mCheckRl;
      RelativeLayout mCheckRl = ViewBindings.findChildViewById(rootView, id);
      if (mCheckRl == null) {
        break missingId;
      }

      id = R.id.mContentTv;
      TextView mContentTv = ViewBindings.findChildViewById(rootView, id);
      if (mContentTv == null) {
        break missingId;
      }

      id = R.id.mContentView;
      TextView mContentView = ViewBindings.findChildViewById(rootView, id);
      if (mContentView == null) {
        break missingId;
      }

      id = R.id.mTipImg;
      ImageView mTipImg = ViewBindings.findChildViewById(rootView, id);
      if (mTipImg == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      id = R.id.mView;
      View mView = ViewBindings.findChildViewById(rootView, id);
      if (mView == null) {
        break missingId;
      }

      id = R.id.mView1;
      View mView1 = ViewBindings.findChildViewById(rootView, id);
      if (mView1 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root. This line is reached only when all nine lookups
      // returned non-null.
      return new DialogAppointmentGuideNewBinding((ConstraintLayout) rootView, button, mCheckImg,
          mCheckRl, mContentTv, mContentView, mTipImg, mTitleTv, mView, mView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
