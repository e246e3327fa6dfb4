/*
 * Wires a PatientCardView4 to its nine text views. The constructor finds each one by id below the
 * source view as a TextView and stores it in the card. unbind nulls the card reference and all
 * nine fields, and allows only one call.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class PatientCardView4_ViewBinding implements Unbinder {
  private PatientCardView4 target;

  public PatientCardView4_ViewBinding(PatientCardView4 target) {
    // With no separate source, the card searches its own children.
    this(target, target);
  }

  public PatientCardView4_ViewBinding(PatientCardView4 target, View source) {
    this.target = target;

    // Any absent id or wrong view type throws during construction, naming the quoted field in the
    // message.
    target.mHospitalTv = Utils.findRequiredViewAsType(source, R.id.mHospitalTv, "field 'mHospitalTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.mPhoneTv, "field 'mPhoneTv'", TextView.class);
    target.mProductNameTv = Utils.findRequiredViewAsType(source, R.id.mProductNameTv, "field 'mProductNameTv'", TextView.class);
    target.mDoctorNameTv = Utils.findRequiredViewAsType(source, R.id.mDoctorNameTv, "field 'mDoctorNameTv'", TextView.class);
    target.mProductTypeTv = Utils.findRequiredViewAsType(source, R.id.mProductTypeTv, "field 'mProductTypeTv'", TextView.class);
    target.mOperationDateTV = Utils.findRequiredViewAsType(source, R.id.mOperationDateTV, "field 'mOperationDateTV'", TextView.class);
    target.mSerialTv = Utils.findRequiredViewAsType(source, R.id.mSerialTv, "field 'mSerialTv'", TextView.class);
    target.extensionWire = Utils.findRequiredViewAsType(source, R.id.extensionWire, "field 'extensionWire'", TextView.class);
    target.electrodeTypeTv = Utils.findRequiredViewAsType(source, R.id.electrodeTypeTv, "field 'electrodeTypeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientCardView4 target = this.target;
    // Guards against double unbinding, since the target is null only after a previous call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the card's view fields are null, so setPatientInfo or fillText on it would throw
    // NullPointerException.
    target.mHospitalTv = null;
    target.mPhoneTv = null;
    target.mProductNameTv = null;
    target.mDoctorNameTv = null;
    target.mProductTypeTv = null;
    target.mOperationDateTV = null;
    target.mSerialTv = null;
    target.extensionWire = null;
    target.electrodeTypeTv = null;
  }
}
