/*
 * Connects a VideoPatientInfo4Fragment to its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields and routes taps on the button to
 * clickSave. unbind later undoes all of this. The base binding runs first on construction and last
 * on unbind, so the fields it handles stay valid around this class's own work.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;

public class VideoPatientInfo4Fragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private VideoPatientInfo4Fragment target;

  /**
   * Kept only so unbind can detach the click listener from the button view.
   */
  private View view7f070114;

  public VideoPatientInfo4Fragment_ViewBinding(final VideoPatientInfo4Fragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent from the layout, using the quoted text in its
    // message, so a renamed layout id fails at bind time rather than showing up later as a null
    // field.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio_1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio_2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.inquiryHospital = Utils.findRequiredViewAsType(source, R.id.inquiry_hospital, "field 'inquiryHospital'", EditText.class);
    target.line1 = Utils.findRequiredViewAsType(source, R.id.line1, "field 'line1'", LinearLayout.class);
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.inquiryOffice = Utils.findRequiredViewAsType(source, R.id.inquiry_office, "field 'inquiryOffice'", EditText.class);
    target.line2 = Utils.findRequiredViewAsType(source, R.id.line2, "field 'line2'", LinearLayout.class);
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ConstraintLayout.class);
    view7f070114 = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
    target.button = Utils.castView(view7f070114, R.id.button, "field 'button'", Button.class);
    // The debouncing listener filters rapid repeat taps, so a quick double tap calls clickSave
    // once.
    view7f070114.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    target.line3 = Utils.findRequiredViewAsType(source, R.id.line3, "field 'line3'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoPatientInfo4Fragment target = this.target;
    // Clearing target before anything else makes a second unbind fail fast instead of touching the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.view2 = null;
    target.inquiryHospital = null;
    target.line1 = null;
    target.view3 = null;
    target.inquiryOffice = null;
    target.line2 = null;
    target.view4 = null;
    target.textView = null;
    target.recyclerview = null;
    target.line = null;
    target.layout = null;
    target.button = null;
    target.line3 = null;

    // Detaching the listener drops the anonymous class's reference to the fragment, so the view no
    // longer keeps the fragment reachable.
    view7f070114.setOnClickListener(null);
    view7f070114 = null;

    // The base unbind runs after this class's own fields are cleared, the reverse of the
    // constructor's order.
    super.unbind();
  }
}
