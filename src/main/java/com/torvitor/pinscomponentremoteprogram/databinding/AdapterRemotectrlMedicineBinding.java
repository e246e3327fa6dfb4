/*
 * Binds the medicine_info, medicine_name and medicine_note text views of the
 * adapter_remotectrl_medicine layout under a LinearLayout root. The inflate overloads build the
 * tree and defer to bind. bind looks the three views up in that order and throws on the first one
 * absent, so a returned instance always holds all three. The fields are final and set only by the
 * private constructor.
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

public final class AdapterRemotectrlMedicineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView medicineInfo;

  @NonNull
  public final TextView medicineName;

  @NonNull
  public final TextView medicineNote;

  private AdapterRemotectrlMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull TextView medicineInfo, @NonNull TextView medicineName,
      @NonNull TextView medicineNote) {
    this.rootView = rootView;
    this.medicineInfo = medicineInfo;
    this.medicineName = medicineName;
    this.medicineNote = medicineNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterRemotectrlMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterRemotectrlMedicineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.adapter_remotectrl_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterRemotectrlMedicineBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is overwritten before each lookup, so leaving the block early keeps the id of the view
    // that failed. If only medicine_note is absent, the first two lookups pass and the error names
    // medicine_note.
    missingId: {
      id = R.id.medicine_info;
      TextView medicineInfo = ViewBindings.findChildViewById(rootView, id);
      if (medicineInfo == null) {
        break missingId;
      }

      id = R.id.medicine_name;
      TextView medicineName = ViewBindings.findChildViewById(rootView, id);
      if (medicineName == null) {
        break missingId;
      }

      id = R.id.medicine_note;
      TextView medicineNote = ViewBindings.findChildViewById(rootView, id);
      if (medicineNote == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root. This line runs only once all three lookups have
      // returned non-null.
      return new AdapterRemotectrlMedicineBinding((LinearLayout) rootView, medicineInfo,
          medicineName, medicineNote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
