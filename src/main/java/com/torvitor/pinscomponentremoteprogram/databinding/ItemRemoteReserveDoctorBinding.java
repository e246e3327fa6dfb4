/*
 * Gives typed access to the item_remote_reserve_doctor layout, whose root is a ConstraintLayout.
 * The binding holds ten child views: two ImageViews, five TextViews, a RelativeLayout and two
 * plain Views. inflate builds the tree and calls bind. bind resolves every child by ID in a fixed
 * order and throws at the first one missing. The public fields are final, so the binding never
 * points at views from a different tree.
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

public final class ItemRemoteReserveDoctorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView mDoctorImg;

  @NonNull
  public final TextView mDoctorNameTv;

  @NonNull
  public final TextView mHospitalTv;

  @NonNull
  public final TextView mNumberTv;

  @NonNull
  public final TextView mOffice;

  @NonNull
  public final TextView mPositionTv;

  @NonNull
  public final ImageView mReserveImg;

  @NonNull
  public final RelativeLayout mReserveRl;

  /**
   * mView and mView1 are typed as plain View, so bind accepts a view of any class at those IDs,
   * while the other fields require the stated widget classes.
   */
  @NonNull
  public final View mView;

  @NonNull
  public final View mView1;

  private ItemRemoteReserveDoctorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView mDoctorImg, @NonNull TextView mDoctorNameTv,
      @NonNull TextView mHospitalTv, @NonNull TextView mNumberTv, @NonNull TextView mOffice,
      @NonNull TextView mPositionTv, @NonNull ImageView mReserveImg,
      @NonNull RelativeLayout mReserveRl, @NonNull View mView, @NonNull View mView1) {
    this.rootView = rootView;
    this.mDoctorImg = mDoctorImg;
    this.mDoctorNameTv = mDoctorNameTv;
    this.mHospitalTv = mHospitalTv;
    this.mNumberTv = mNumberTv;
    this.mOffice = mOffice;
    this.mPositionTv = mPositionTv;
    this.mReserveImg = mReserveImg;
    this.mReserveRl = mReserveRl;
    this.mView = mView;
    this.mView1 = mView1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRemoteReserveDoctorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and false, so the returned
    // root is detached and has no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRemoteReserveDoctorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false, and adding to parent is done separately. Passing true for
    // attachToParent with a null parent therefore fails at addView, not inside the inflater.
    View root = inflater.inflate(R.layout.item_remote_reserve_doctor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRemoteReserveDoctorBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // Ten lookups share one id variable. Each assigns it first, so a break at any of them leaves
    // the exception below with the exact ID that failed.
    missingId: {
      id = R.id.mDoctorImg;
      ImageView mDoctorImg = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorImg == null) {
        break missingId;
      }

      id = R.id.mDoctorNameTv;
      TextView mDoctorNameTv = ViewBindings.findChildViewById(rootView, id);
      if (mDoctorNameTv == null) {
        break missingId;
      }

      id = R.id.mHospitalTv;
      TextView mHospitalTv = ViewBindings.findChildViewById(rootView, id);
      if (mHospitalTv == null) {
        break missingId;
      }

      id = R.id.mNumberTv;
      TextView mNumberTv = ViewBindings.findChildViewById(rootView, id);
      if (mNumberTv == null) {
        break missingId;
      }

      id = R.id.mOffice;
      TextView mOffice = ViewBindings.findChildViewById(rootView, id);
      if (mOffice == null) {
        break missingId;
      }

      id = R.id.mPositionTv;
      TextView mPositionTv = ViewBindings.findChildViewById(rootView, id);
      if (mPositionTv == null) {
        break missingId;
      }

      id = R.id.mReserveImg;
      ImageView mReserveImg = ViewBindings.findChildViewById(rootView, id);
      if (mReserveImg == null) {
        break missingId;
      }

      id = R.id.mReserveRl;
      // The assignment type decides the generic type of findChildViewById, so a view at mReserveRl
      // that is not a RelativeLayout fails with a cast error rather than being reported as
      // missing.
      RelativeLayout mReserveRl = ViewBindings.findChildViewById(rootView, id);
      if (mReserveRl == null) {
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

      // Reached only after all ten lookups return non-null views; none of the children is the
      // root, so the root is cast separately.
      return new ItemRemoteReserveDoctorBinding((ConstraintLayout) rootView, mDoctorImg,
          mDoctorNameTv, mHospitalTv, mNumberTv, mOffice, mPositionTv, mReserveImg, mReserveRl,
          mView, mView1);
    }
    // Turns the int ID into its resource name; for example, a failed mView1 lookup gives a message
    // ending in ":id/mView1".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
