/*
 * Binds a PatientCardView5's name and serial text views by id, throwing if either is missing or
 * not a TextView, and releases them once through unbind.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class PatientCardView5_ViewBinding implements Unbinder {
  private PatientCardView5 target;

  public PatientCardView5_ViewBinding(PatientCardView5 target) {
    this(target, target);
  }

  public PatientCardView5_ViewBinding(PatientCardView5 target, View source) {
    this.target = target;

    target.mPatientNameTv = Utils.findRequiredViewAsType(source, R.id.mPatientNameTv, "field 'mPatientNameTv'", TextView.class);
    target.mSerialTv = Utils.findRequiredViewAsType(source, R.id.mSerialTv, "field 'mSerialTv'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientCardView5 target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With these fields nulled, later text updates on the card throw.
    target.mPatientNameTv = null;
    target.mSerialTv = null;
  }
}
