/*
 * Connects PatientSetMedicineHistoryActivity's bound fields to views found under a root view and
 * routes button clicks to clickSave(). The constructor fills every field right after the base
 * class binds its own. unbind() reverses this: it nulls the fields and detaches the click
 * listener, then lets the base class clean up.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class PatientSetMedicineHistoryActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PatientSetMedicineHistoryActivity target;

  /**
   * Kept so unbind() can remove the click listener even after target.button has been nulled.
   */
  private View view7f090146;

  public PatientSetMedicineHistoryActivity_ViewBinding(PatientSetMedicineHistoryActivity target) {
    // Without an explicit root, views are looked up under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PatientSetMedicineHistoryActivity_ViewBinding(PatientSetMedicineHistoryActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has a different type.
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.medicineTaglayout = Utils.findRequiredViewAsType(source, R.id.disease_taglayout, "field 'medicineTaglayout'", TagFlowLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    target.diseaseLabel = Utils.findRequiredViewAsType(source, R.id.disease_label, "field 'diseaseLabel'", CommonBarLayout.class);
  }

  @Override
  public void unbind() {
    PatientSetMedicineHistoryActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.medicineTaglayout = null;
    target.button = null;
    target.diseaseLabel = null;

    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    super.unbind();
  }
}
