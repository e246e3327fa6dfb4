/*
 * Binds the item_bind_final layout: one image view and two text views under a ConstraintLayout
 * root. inflate builds the tree and calls bind. bind checks each id in order and either returns
 * the binding or throws a NullPointerException naming the first missing view.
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

public final class ItemBindFinalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivRadio;

  @NonNull
  public final TextView mNameTv;

  @NonNull
  public final TextView mSelectTv;

  private ItemBindFinalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivRadio,
      @NonNull TextView mNameTv, @NonNull TextView mSelectTv) {
    this.rootView = rootView;
    this.ivRadio = ivRadio;
    this.mNameTv = mNameTv;
    this.mSelectTv = mSelectTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBindFinalBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent layout params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBindFinalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives this layout's root, not the parent. Passing
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_bind_final, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBindFinalBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookup order ivRadio, mNameTv, mSelectTv fixes which id appears in the error when more
      // than one is missing.
      id = R.id.iv_radio;
      ImageView ivRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivRadio == null) {
        break missingId;
      }

      id = R.id.mNameTv;
      TextView mNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mNameTv == null) {
        break missingId;
      }

      id = R.id.mSelectTv;
      TextView mSelectTv = ViewBindings.findChildViewById(rootView, id);
      if (mSelectTv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ItemBindFinalBinding((ConstraintLayout) rootView, ivRadio, mNameTv, mSelectTv);
    }
    // getResourceName gives the package:type/entry form of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
