/*
 * Binds the two tag layouts of AddDrugFragment to its fields by view id, and clears them again on
 * unbind.
 */
package com.torvitor.gardaza.component.diary.dbs;

import android.view.View;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class AddDrugFragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  private AddDrugFragment target;

  public AddDrugFragment_ViewBinding(AddDrugFragment target, View source) {
    super(target, source);

    this.target = target;

    // Fails with the quoted field name if the id is missing from the layout or the view is not a
    // TagFlowLayout.
    target.drugName = Utils.findRequiredViewAsType(source, R.id.drug_parts, "field 'drugName'", TagFlowLayout.class);
    target.rvDrugs = Utils.findRequiredViewAsType(source, R.id.rv_drugs, "field 'rvDrugs'", TagFlowLayout.class);
  }

  @Override
  public void unbind() {
    AddDrugFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.drugName = null;
    target.rvDrugs = null;

    super.unbind();
  }
}
