/*
 * Gives typed access to the item_reserve_times layout: a ConstraintLayout root with the TextViews
 * tvAppointmentFlag and tvTimes. inflate builds the tree and delegates to bind. bind returns a
 * binding only when both TextViews are found, and otherwise throws naming the missing ID.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemReserveTimesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAppointmentFlag;

  @NonNull
  public final TextView tvTimes;

  private ItemReserveTimesBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAppointmentFlag, @NonNull TextView tvTimes) {
    this.rootView = rootView;
    this.tvAppointmentFlag = tvAppointmentFlag;
    this.tvTimes = tvTimes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReserveTimesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReserveTimesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed, so the inflater never attaches the root. The explicit addView below
    // runs only for a true flag and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_reserve_times, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReserveTimesBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // tv_appointment_flag is looked up first, so if both views are absent the exception names only
    // that ID.
    missingId: {
      id = R.id.tv_appointment_flag;
      TextView tvAppointmentFlag = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointmentFlag == null) {
        break missingId;
      }

      id = R.id.tv_times;
      TextView tvTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvTimes == null) {
        break missingId;
      }

      // Both lookups succeeded here; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ItemReserveTimesBinding((ConstraintLayout) rootView, tvAppointmentFlag, tvTimes);
    }
    // id still holds the value assigned just before the failed search, so the resource name in the
    // message matches the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
