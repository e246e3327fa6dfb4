/*
 * Binds the views of a PrescriptionInfoActivity layout onto the activity's fields with ButterKnife
 * and clears them again on unbind. The superclass binding runs first, then each field is looked up
 * by resource id in the source view and cast to its declared widget type. A missing or mismatched
 * view makes the lookup throw, and the quoted field description appears in the message. unbind may
 * run only once: it drops the stored target, nulls every field it set, then lets the superclass
 * release its own bindings.
 */
package com.torvitor.gardaza.component.buymedicine.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PrescriptionInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set only between construction and unbind; null afterwards marks the bindings as cleared.
   */
  private PrescriptionInfoActivity target;

  public PrescriptionInfoActivity_ViewBinding(PrescriptionInfoActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // inflated when this runs, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public PrescriptionInfoActivity_ViewBinding(PrescriptionInfoActivity target, View source) {
    // Lets the superclass binding finish before any field below is assigned.
    super(target, source);

    this.target = target;

    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    target.radio_a1 = Utils.findRequiredViewAsType(source, R.id.radio_a1, "field 'radio_a1'", RadioButton.class);
    target.radio_a2 = Utils.findRequiredViewAsType(source, R.id.radio_a2, "field 'radio_a2'", RadioButton.class);
    target.radioGroup1 = Utils.findRequiredViewAsType(source, R.id.radioGroup1, "field 'radioGroup1'", RadioGroup.class);
    target.radio_b1 = Utils.findRequiredViewAsType(source, R.id.radio_b1, "field 'radio_b1'", RadioButton.class);
    target.radio_b2 = Utils.findRequiredViewAsType(source, R.id.radio_b2, "field 'radio_b2'", RadioButton.class);
    target.radioGroup2 = Utils.findRequiredViewAsType(source, R.id.radioGroup2, "field 'radioGroup2'", RadioGroup.class);
    target.radio_c1 = Utils.findRequiredViewAsType(source, R.id.radio_c1, "field 'radio_c1'", RadioButton.class);
    target.radio_c2 = Utils.findRequiredViewAsType(source, R.id.radio_c2, "field 'radio_c2'", RadioButton.class);
    target.radioGroup3 = Utils.findRequiredViewAsType(source, R.id.radioGroup3, "field 'radioGroup3'", RadioGroup.class);
    target.radio_d1 = Utils.findRequiredViewAsType(source, R.id.radio_d1, "field 'radio_d1'", RadioButton.class);
    target.radio_d2 = Utils.findRequiredViewAsType(source, R.id.radio_d2, "field 'radio_d2'", RadioButton.class);
    target.radioGroup4 = Utils.findRequiredViewAsType(source, R.id.radioGroup4, "field 'radioGroup4'", RadioGroup.class);
    target.no_user_info_ll = Utils.findRequiredViewAsType(source, R.id.no_user_info_ll, "field 'no_user_info_ll'", RelativeLayout.class);
    target.user_disease = Utils.findRequiredViewAsType(source, R.id.user_disease, "field 'user_disease'", TextView.class);
    target.user_allergy = Utils.findRequiredViewAsType(source, R.id.user_allergy, "field 'user_allergy'", TextView.class);
    target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
    target.user_info_ll = Utils.findRequiredViewAsType(source, R.id.user_info_ll, "field 'user_info_ll'", RelativeLayout.class);
    // Resource ids and field names can differ, as with add_prescription bound to addPrescription.
    // The quoted string names the field, not the id.
    target.addPrescription = Utils.findRequiredViewAsType(source, R.id.add_prescription, "field 'addPrescription'", TextView.class);
    target.diseaseInfo = Utils.findRequiredViewAsType(source, R.id.disease_info, "field 'diseaseInfo'", TextView.class);
    target.diagnose = Utils.findRequiredViewAsType(source, R.id.diagnose, "field 'diagnose'", TextView.class);
    target.recyclerPrescription = Utils.findRequiredViewAsType(source, R.id.recyclerPrescription, "field 'recyclerPrescription'", RecyclerView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", EditText.class);
    target.ivConfirm = Utils.findRequiredViewAsType(source, R.id.iv_confirm, "field 'ivConfirm'", ImageView.class);
  }

  @Override
  public void unbind() {
    PrescriptionInfoActivity target = this.target;
    // A second call finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's reference to each bound view, mirroring the assignments in the
    // constructor.
    target.submit = null;
    target.radio_a1 = null;
    target.radio_a2 = null;
    target.radioGroup1 = null;
    target.radio_b1 = null;
    target.radio_b2 = null;
    target.radioGroup2 = null;
    target.radio_c1 = null;
    target.radio_c2 = null;
    target.radioGroup3 = null;
    target.radio_d1 = null;
    target.radio_d2 = null;
    target.radioGroup4 = null;
    target.no_user_info_ll = null;
    target.user_disease = null;
    target.user_allergy = null;
    target.user_name = null;
    target.user_info_ll = null;
    target.addPrescription = null;
    target.diseaseInfo = null;
    target.diagnose = null;
    target.recyclerPrescription = null;
    target.remark = null;
    target.ivConfirm = null;

    // Superclass cleanup runs last, the reverse of the constructor's order.
    super.unbind();
  }
}
