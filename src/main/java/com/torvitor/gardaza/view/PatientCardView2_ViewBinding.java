/*
 * Connects a PatientCardView2 to the text views in its inflated layout and later disconnects them.
 * The constructor looks up each of the fourteen views by id under the source view, casts it to
 * TextView and stores it in the matching field of the target. unbind clears the held target and
 * every one of those fields, and may run only once.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class PatientCardView2_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  private PatientCardView2 target;

  public PatientCardView2_ViewBinding(PatientCardView2 target) {
    // The single-argument form uses the card itself as the root to search, which is how a view
    // binds to its own children.
    this(target, target);
  }

  public PatientCardView2_ViewBinding(PatientCardView2 target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not a TextView, and
    // the quoted field description is used in that error message.
    target.hospitalName = Utils.findRequiredViewAsType(source, R.id.hospital_name, "field 'hospitalName'", TextView.class);
    target.telephone = Utils.findRequiredViewAsType(source, R.id.telephone, "field 'telephone'", TextView.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.serial = Utils.findRequiredViewAsType(source, R.id.serial, "field 'serial'", TextView.class);
    target.doctorName = Utils.findRequiredViewAsType(source, R.id.doctor_name, "field 'doctorName'", TextView.class);
    target.productType = Utils.findRequiredViewAsType(source, R.id.product_type, "field 'productType'", TextView.class);
    target.operationDate = Utils.findRequiredViewAsType(source, R.id.operation_date, "field 'operationDate'", TextView.class);
    target.mHospitalTv = Utils.findRequiredViewAsType(source, R.id.mHospitalTv, "field 'mHospitalTv'", TextView.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.mPhoneTv, "field 'mPhoneTv'", TextView.class);
    target.mProductNameTv = Utils.findRequiredViewAsType(source, R.id.mProductNameTv, "field 'mProductNameTv'", TextView.class);
    target.mSerialTv = Utils.findRequiredViewAsType(source, R.id.mSerialTv, "field 'mSerialTv'", TextView.class);
    target.mDoctorNameTv = Utils.findRequiredViewAsType(source, R.id.mDoctorNameTv, "field 'mDoctorNameTv'", TextView.class);
    target.mProductTypeTv = Utils.findRequiredViewAsType(source, R.id.mProductTypeTv, "field 'mProductTypeTv'", TextView.class);
    target.mOperationDateTv = Utils.findRequiredViewAsType(source, R.id.mOperationDateTv, "field 'mOperationDateTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientCardView2 target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hospitalName = null;
    target.telephone = null;
    target.productName = null;
    target.serial = null;
    target.doctorName = null;
    target.productType = null;
    target.operationDate = null;
    target.mHospitalTv = null;
    target.mPhoneTv = null;
    target.mProductNameTv = null;
    target.mSerialTv = null;
    target.mDoctorNameTv = null;
    target.mProductTypeTv = null;
    target.mOperationDateTv = null;
  }
}
