/*
 * Binds the activity_remote_module_reserve_2 layout, rooted in a RelativeLayout, into six typed
 * fields: four TextViews, a LinearLayout and a RecyclerView. inflate creates the tree, adds it to
 * a parent on request, and calls bind. bind resolves each id in field order and throws a
 * NullPointerException naming the first absent id, so a returned object has no null field.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class ActivityRemoteModuleReserve2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed TextView here, whereas the button id in activity_remote_form_detail is bound as a
   * Button. The same R.id.button maps to different view types in different layouts.
   */
  @NonNull
  public final TextView button;

  @NonNull
  public final LinearLayout llTop;

  /**
   * Shares the recycler_view id with the form-detail binding; findChildViewById searches only
   * under this root, so the two layouts do not interfere.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvReserveTime;

  @NonNull
  public final TextView tvTime;

  /**
   * Private so instances come only from bind, after every lookup has passed.
   */
  private ActivityRemoteModuleReserve2Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView button, @NonNull LinearLayout llTop, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvDoctorName, @NonNull TextView tvReserveTime, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.button = button;
    this.llTop = llTop;
    this.recyclerView = recyclerView;
    this.tvDoctorName = tvDoctorName;
    this.tvReserveTime = tvReserveTime;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteModuleReserve2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteModuleReserve2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the layout root is returned. Passing attachToParent true
    // requires a non-null parent for the addView call below.
    View root = inflater.inflate(R.layout.activity_remote_module_reserve_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteModuleReserve2Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Each assignment to id precedes its lookup so that, on a break, id names exactly the view
      // that failed.
      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.ll_top;
      LinearLayout llTop = ViewBindings.findChildViewById(rootView, id);
      if (llTop == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_doctor_name;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tv_reserve_time;
      TextView tvReserveTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReserveTime == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ActivityRemoteModuleReserve2Binding((RelativeLayout) rootView, button, llTop,
          recyclerView, tvDoctorName, tvReserveTime, tvTime);
    }
    // Example: if ll_top is missing, the block exits at the second check with id equal to
    // R.id.ll_top, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
