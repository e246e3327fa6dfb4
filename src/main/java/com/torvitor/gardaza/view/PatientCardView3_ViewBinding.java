/*
 * Binds a PatientCardView3 to its six text views by id and releases them on unbind. A missing or
 * non-TextView view makes construction throw, and a second unbind throws IllegalStateException.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class PatientCardView3_ViewBinding implements Unbinder {
  private PatientCardView3 target;

  public PatientCardView3_ViewBinding(PatientCardView3 target) {
    // Uses the card itself as the search root for the lookups.
    this(target, target);
  }

  public PatientCardView3_ViewBinding(PatientCardView3 target, View source) {
    this.target = target;

    // The quoted field description appears in the exception raised when a lookup fails.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.patientCard_nameText, "field 'nameText'", TextView.class);
    target.telephoneText = Utils.findRequiredViewAsType(source, R.id.patientCard_telephoneText, "field 'telephoneText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.patientCard_addressText, "field 'addressText'", TextView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientCardView3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    // Nulling the fields drops the card's references to its child views.
    target.nameText = null;
    target.telephoneText = null;
    target.addressText = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
  }
}
