/*
 * Wraps the popup_introduce layout, a ConstraintLayout holding two TextViews and an ImageView, as
 * fixed references that code can fill with content and attach listeners to. inflate creates the
 * tree and hands it to bind. bind looks up mConfirmTv, mImg and mTitleTv in that order and only
 * then calls the private constructor, so every reference in an instance points into the same tree.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class PopupIntroduceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView mConfirmTv;

  @NonNull
  public final ImageView mImg;

  @NonNull
  public final TextView mTitleTv;

  private PopupIntroduceBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mConfirmTv,
      @NonNull ImageView mImg, @NonNull TextView mTitleTv) {
    this.rootView = rootView;
    this.mConfirmTv = mConfirmTv;
    this.mImg = mImg;
    this.mTitleTv = mTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupIntroduceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupIntroduceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_introduce, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupIntroduceBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides only which id the error reports. If both mImg and mTitleTv are
    // absent, the exception names mImg, because the block exits at the first null.
    missingId: {
      id = R.id.mConfirmTv;
      TextView mConfirmTv = ViewBindings.findChildViewById(rootView, id);
      if (mConfirmTv == null) {
        break missingId;
      }

      id = R.id.mImg;
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.mTitleTv;
      TextView mTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mTitleTv == null) {
        break missingId;
      }

      return new PopupIntroduceBinding((ConstraintLayout) rootView, mConfirmTv, mImg, mTitleTv);
    }
    // The local String reuses the label's name. Java allows this because labels and variables live
    // in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
