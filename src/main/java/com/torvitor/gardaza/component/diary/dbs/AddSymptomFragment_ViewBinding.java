/*
 * Binds the four tag layouts of AddSymptomFragment (symptom, parts, degree and change) to its
 * fields by view id. It fails with the field name if a view is missing or of the wrong type, and
 * sets the fields back to null on unbind.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class AddSymptomFragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  private AddSymptomFragment target;

  public AddSymptomFragment_ViewBinding(AddSymptomFragment target, View source) {
    super(target, source);

    this.target = target;

    target.symptomInfo = Utils.findRequiredViewAsType(source, R.id.symptom_info, "field 'symptomInfo'", TagFlowLayout.class);
    target.symptomParts = Utils.findRequiredViewAsType(source, R.id.symptom_parts, "field 'symptomParts'", TagFlowLayout.class);
    target.symptomDegree = Utils.findRequiredViewAsType(source, R.id.symptom_degree, "field 'symptomDegree'", TagFlowLayout.class);
    target.symptomChange = Utils.findRequiredViewAsType(source, R.id.symptom_change, "field 'symptomChange'", TagFlowLayout.class);
  }

  @Override
  public void unbind() {
    AddSymptomFragment target = this.target;
    // Unbinding twice throws; target is cleared first so the binding is marked as used before the
    // fields are reset.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.symptomInfo = null;
    target.symptomParts = null;
    target.symptomDegree = null;
    target.symptomChange = null;

    super.unbind();
  }
}
