/*
 * Gives typed access to a RelativeLayout, an ImageView and a TextView of the inquiry submit
 * medicine item layout, rooted at a ConstraintLayout. Either inflate overload builds the layout
 * and delegates to bind. bind finds the three ids beneath the root and fails with a
 * NullPointerException naming the first one not found.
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

public final class AdapterInquirySubmitMedicineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout deleteBtn;

  @NonNull
  public final ImageView mImg;

  @NonNull
  public final TextView text;

  private AdapterInquirySubmitMedicineBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout deleteBtn, @NonNull ImageView mImg, @NonNull TextView text) {
    this.rootView = rootView;
    this.deleteBtn = deleteBtn;
    this.mImg = mImg;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterInquirySubmitMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterInquirySubmitMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind gets the item root; with attachToParent true the root is
    // then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.adapter_inquiry_submit_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterInquirySubmitMedicineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so the message after the block names whichever of
    // delete_btn, mImg or text was missing first.
    missingId: {
      id = R.id.delete_btn;
      RelativeLayout deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.mImg;
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root must be a ConstraintLayout for this
      // cast to succeed.
      return new AdapterInquirySubmitMedicineBinding((ConstraintLayout) rootView, deleteBtn, mImg,
          text);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry, and
    // throws Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
