/*
 * Gives typed access to the item_reserve_list layout: a ConstraintLayout root with two ImageViews
 * and four TextViews. inflate builds the tree and hands its root to bind. bind resolves all six
 * children by ID in declaration order. It returns a binding only when every child is found, and
 * otherwise throws naming the first absent ID.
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

public final class ItemReserveListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView doctorIcon;

  @NonNull
  public final ImageView mImg;

  @NonNull
  public final TextView orderStatus;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvReserveContent;

  @NonNull
  public final TextView tvReserveTime;

  private ItemReserveListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView doctorIcon, @NonNull ImageView mImg, @NonNull TextView orderStatus,
      @NonNull TextView tvDoctorName, @NonNull TextView tvReserveContent,
      @NonNull TextView tvReserveTime) {
    this.rootView = rootView;
    this.doctorIcon = doctorIcon;
    this.mImg = mImg;
    this.orderStatus = orderStatus;
    this.tvDoctorName = tvDoctorName;
    this.tvReserveContent = tvReserveContent;
    this.tvReserveTime = tvReserveTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReserveListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating without a parent leaves the root without container-derived layout parameters and
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReserveListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the real parent with false gives the root layout parameters built for that parent.
    // Adding it is left to the check below, so a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_reserve_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReserveListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // id is reassigned before each lookup and read only after the block, so the exception reports
    // whichever ID caused the break. The order here decides which ID is reported when several are
    // absent.
    missingId: {
      id = R.id.doctor_icon;
      ImageView doctorIcon = ViewBindings.findChildViewById(rootView, id);
      if (doctorIcon == null) {
        break missingId;
      }

      id = R.id.mImg;
      ImageView mImg = ViewBindings.findChildViewById(rootView, id);
      if (mImg == null) {
        break missingId;
      }

      id = R.id.order_status;
      TextView orderStatus = ViewBindings.findChildViewById(rootView, id);
      if (orderStatus == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_reserve_content;
      TextView tvReserveContent = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveContent == null) {
        break missingId;
      }

      id = R.id.tv_reserve_time;
      TextView tvReserveTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTime == null) {
        break missingId;
      }

      // All six children are known to be non-null at this point; the root itself is cast, which
      // requires a ConstraintLayout.
      return new ItemReserveListBinding((ConstraintLayout) rootView, doctorIcon, mImg, orderStatus,
          tvDoctorName, tvReserveContent, tvReserveTime);
    }
    // For example, if tv_reserve_time is absent, the message ends with ":id/tv_reserve_time",
    // taken from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
