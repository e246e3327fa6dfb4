/*
 * Connects InquiryAddMedicineFragment's two tag layouts, save button, name field and prompt text
 * to views in the inflated layout. Save-button clicks go to clickButton. Clicks on the name field
 * go to quiryList, which opens the medicine picker. unbind nulls the fields and removes both
 * listeners, and may run only once.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class InquiryAddMedicineFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  private InquiryAddMedicineFragment target;

  /**
   * Holds the save button so unbind can remove its listener after the field is nulled.
   */
  private View view2131296582;

  /**
   * Holds the name field for the same reason.
   */
  private View view2131298183;

  public InquiryAddMedicineFragment_ViewBinding(final InquiryAddMedicineFragment target,
      View source) {
    super(target, source);
    this.target = target;

    // ButterKnife's required lookup throws if the id is missing from the layout or has another
    // view type.
    target.numberTaglayout = Utils.findRequiredViewAsType(source, R.id.number_taglayout, "field 'numberTaglayout'", TagFlowLayout.class);
    target.timesTaglayout = Utils.findRequiredViewAsType(source, R.id.times_taglayout, "field 'timesTaglayout'", TagFlowLayout.class);
    View view;
    target.button = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_save, "field 'button' and method 'clickButton'"), R.id.btn_save, "field 'button'", Button.class);
    view2131296582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    View view2;
    // The EditText gets a click listener, so tapping it opens the picker through quiryList.
    target.medicineNameEt = Utils.castView(view2 = Utils.findRequiredView(source, R.id.medicine_name_et, "field 'medicineNameEt' and method 'quiryList'"), R.id.medicine_name_et, "field 'medicineNameEt'", EditText.class);
    view2131298183 = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quiryList();
      }
    });
    target.howmuchPertimeTv = Utils.findRequiredViewAsType(source, R.id.howmuch_pertime, "field 'howmuchPertimeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryAddMedicineFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberTaglayout = null;
    target.timesTaglayout = null;
    target.button = null;
    target.medicineNameEt = null;
    target.howmuchPertimeTv = null;

    // Listeners are removed through the held views because the target's fields were already nulled
    // above.
    view2131296582.setOnClickListener(null);
    view2131296582 = null;
    view2131298183.setOnClickListener(null);
    view2131298183 = null;

    // The base class's bindings are released last.
    super.unbind();
  }
}
