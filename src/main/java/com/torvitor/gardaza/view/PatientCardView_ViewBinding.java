/*
 * Fills six TextView fields of a PatientCardView by looking each one up by id in a source view,
 * and clears them again on unbind. Binding happens once, in the constructor, and unbind may be
 * called only once after it.
 */
package com.torvitor.gardaza.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class PatientCardView_ViewBinding implements Unbinder {
  private PatientCardView target;

  public PatientCardView_ViewBinding(PatientCardView target) {
    // Uses the card itself as the view tree to search, so every id must sit inside the card's own
    // layout.
    this(target, target);
  }

  public PatientCardView_ViewBinding(PatientCardView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent or the view is not a
    // TextView, so a layout mismatch shows up at bind time.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.patientCard_nameText, "field 'nameText'", TextView.class);
    target.telephoneText = Utils.findRequiredViewAsType(source, R.id.patientCard_telephoneText, "field 'telephoneText'", TextView.class);
    target.addressText = Utils.findRequiredViewAsType(source, R.id.patientCard_addressText, "field 'addressText'", TextView.class);
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
  }

  @Override
  public void unbind() {
    PatientCardView target = this.target;
    // Clearing target first makes a second unbind throw instead of touching the card again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameText = null;
    target.telephoneText = null;
    target.addressText = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
  }
}
