/*
 * Binds the single medicine_info TextView of the adapter_remotectrl_adjust_medicine layout, whose
 * root must be a LinearLayout. The inflate overloads create the tree and hand it to bind. bind
 * either returns an instance holding the root and that text view, or throws a NullPointerException
 * naming the absent id.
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

public final class AdapterRemotectrlAdjustMedicineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView medicineInfo;

  private AdapterRemotectrlAdjustMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView medicineInfo) {
    this.rootView = rootView;
    this.medicineInfo = medicineInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRemotectrlAdjustMedicineBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterRemotectrlAdjustMedicineBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached, with the parent only supplying layout params, and is added by
    // hand when asked. The binding's root is therefore the layout root and never the parent.
    View root = inflater.inflate(R.layout.adapter_remotectrl_adjust_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterRemotectrlAdjustMedicineBinding bind(@NonNull View rootView) {
    // With only one view there is no labeled block: the lookup, its null check and the error
    // message all sit inline.
    int id = R.id.medicine_info;
    TextView medicineInfo = ViewBindings.findChildViewById(rootView, id);
    if (medicineInfo == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast requires the root passed in to be a LinearLayout.
    return new AdapterRemotectrlAdjustMedicineBinding((LinearLayout) rootView, medicineInfo);
  }
}
