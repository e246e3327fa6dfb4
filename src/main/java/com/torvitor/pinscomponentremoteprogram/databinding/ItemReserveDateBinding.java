/*
 * Gives typed access to the item_reserve_date layout: a LinearLayout root with two TextViews,
 * tvDate and tvWeek. inflate builds the tree and calls bind. bind finds both views by ID and
 * returns the binding only when both exist.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ItemReserveDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvWeek;

  private ItemReserveDateBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDate,
      @NonNull TextView tvWeek) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvWeek = tvWeek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReserveDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReserveDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself, because false is always passed.
    // attachToParent alone decides whether addView runs, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.item_reserve_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReserveDateBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out to report its ID.
    int id;
    // tv_date is checked before tv_week, so when both are absent only tv_date is named in the
    // exception.
    missingId: {
      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_week;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other type throws ClassCastException instead of the
      // missing-view exception.
      return new ItemReserveDateBinding((LinearLayout) rootView, tvDate, tvWeek);
    }
    // The numeric id is turned back into a name such as "…:id/tv_week", so the message identifies
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
