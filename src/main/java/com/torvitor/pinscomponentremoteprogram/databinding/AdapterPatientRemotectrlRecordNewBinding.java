/*
 * Binds the views of the adapter_patient_remotectrl_record_new layout to typed fields, so callers
 * can reach them without looking each one up. Either inflate overload creates the view tree and
 * passes it to bind. bind looks up seven child views by id in a fixed order, stops at the first
 * absent one and throws with that id's resource name, and otherwise builds an instance that holds
 * them. The root and every field are set once in the private constructor and never reassigned, so
 * an instance stays tied to the one tree it was bound to.
 */
package com.torvitor.PinsComponentRemoteProgram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torvitor.PinsComponentRemoteProgram.R;

public final class AdapterPatientRemotectrlRecordNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hospitalName;

  @NonNull
  public final LinearLayout mTopLl;

  @NonNull
  public final TextView remotectrlDate;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView zhusu;

  private AdapterPatientRemotectrlRecordNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hospitalName, @NonNull LinearLayout mTopLl,
      @NonNull TextView remotectrlDate, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull TextView text3, @NonNull TextView zhusu) {
    this.rootView = rootView;
    this.hospitalName = hospitalName;
    this.mTopLl = mTopLl;
    this.remotectrlDate = remotectrlDate;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.zhusu = zhusu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterPatientRemotectrlRecordNewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and it stays
    // unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterPatientRemotectrlRecordNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // while the parent still supplies layout params. The addView below does any attaching, so bind
    // always receives the layout root. A true attachToParent needs a non-null parent, because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.adapter_patient_remotectrl_record_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterPatientRemotectrlRecordNewBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.hospital_name;
      TextView hospitalName = ViewBindings.findChildViewById(rootView, id);
      if (hospitalName == null) {
        break missingId;
      }

      id = R.id.mTopLl;
      LinearLayout mTopLl = ViewBindings.findChildViewById(rootView, id);
      if (mTopLl == null) {
        break missingId;
      }

      id = R.id.remotectrl_date;
      TextView remotectrlDate = ViewBindings.findChildViewById(rootView, id);
      if (remotectrlDate == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.zhusu;
      TextView zhusu = ViewBindings.findChildViewById(rootView, id);
      if (zhusu == null) {
        break missingId;
      }

      // The cast expects the layout root to be a ConstraintLayout. A root of another type passed
      // to bind throws ClassCastException here, after all seven lookups have succeeded.
      return new AdapterPatientRemotectrlRecordNewBinding((ConstraintLayout) rootView, hospitalName,
          mTopLl, remotectrlDate, text1, text2, text3, zhusu);
    }
    // id still holds the last value assigned before the break. For example, when hospital_name is
    // found but mTopLl is not, the message names the mTopLl resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
