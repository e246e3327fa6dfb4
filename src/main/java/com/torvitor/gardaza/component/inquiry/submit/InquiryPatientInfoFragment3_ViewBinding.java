/*
 * ButterKnife binding for the fragment. The constructor finds each view by id, assigns it to the
 * matching fragment field, and routes button clicks to clickButton through a debouncing listener.
 * unbind reverses all of this and may run only once.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class InquiryPatientInfoFragment3_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  private InquiryPatientInfoFragment3 target;

  /**
   * Keeps the button view so that unbind can detach its click listener after the fragment's fields
   * are cleared.
   */
  private View view7f090146;

  public InquiryPatientInfoFragment3_ViewBinding(final InquiryPatientInfoFragment3 target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // A view missing from the layout makes the lookup fail, with the field's name in the error
    // message.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.other_disease, "field 'radioGroup'", RadioGroup.class);
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.diseaseTaglayout = Utils.findRequiredViewAsType(source, R.id.disease_taglayout, "field 'diseaseTaglayout'", TagFlowLayout.class);
    // The button is fetched once as a plain View so it can take the listener, then cast to Button
    // for the field.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.lineInfo = Utils.findRequiredViewAsType(source, R.id.line, "field 'lineInfo'", LinearLayout.class);
    target.text = Utils.findRequiredViewAsType(source, com.lihang.R.id.text, "field 'text'", TextView.class);
    target.mHeaderContent = Utils.findRequiredViewAsType(source, R.id.mHeaderContent, "field 'mHeaderContent'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryPatientInfoFragment3 target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.view1 = null;
    target.diseaseTaglayout = null;
    target.button = null;
    target.lineInfo = null;
    target.text = null;
    target.mHeaderContent = null;

    // Removing the listener drops the button's reference back to the fragment.
    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    super.unbind();
  }
}
