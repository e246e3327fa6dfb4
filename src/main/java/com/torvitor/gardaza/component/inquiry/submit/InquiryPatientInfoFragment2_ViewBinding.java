/*
 * Connects an InquiryPatientInfoFragment2 to its layout. The constructor finds each required view
 * by id and stores it on the fragment's fields with the expected type. Clicks on the button view
 * are routed to the fragment's clickButton through a debounced listener. unbind throws if the
 * bindings were already cleared, clears the fields and the listener, and then lets the superclass
 * release its part.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquiryPatientInfoFragment2_ViewBinding extends BaseSupportFragment_ViewBinding {
  /**
   * The target reference doubles as the bound flag: once unbind sets it to null, a further unbind
   * throws.
   */
  private InquiryPatientInfoFragment2 target;

  /**
   * Kept only so unbind can remove the click listener from the button.
   */
  private View buttonView;

  public InquiryPatientInfoFragment2_ViewBinding(InquiryPatientInfoFragment2 target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.diseaseTagRecycleView = Utils.findRequiredViewAsType(source, R.id.disease_symptom, "field 'diseaseTagRecycleView'", RecyclerView.class);
    target.diseaseTime = Utils.findRequiredViewAsType(source, R.id.disease_time, "field 'diseaseTime'", EditText.class);
    target.patientTime = Utils.findRequiredViewAsType(source, R.id.patient_time, "field 'patientTime'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    // Rapid repeated taps are suppressed, so one quick double tap does not run the validation and
    // navigation in clickButton twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.line = Utils.findRequiredViewAsType(source, R.id.line, "field 'line'", LinearLayout.class);
    target.mHeaderContent = Utils.findRequiredViewAsType(source, R.id.mHeaderContent, "field 'mHeaderContent'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryPatientInfoFragment2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
    target.textView = null;
    target.view1 = null;
    target.diseaseTagRecycleView = null;
    target.diseaseTime = null;
    target.patientTime = null;
    target.button = null;
    target.line = null;
    target.mHeaderContent = null;

    // Detaching the listener drops the view's hold on the anonymous listener, which captures the
    // fragment.
    buttonView.setOnClickListener(null);
    buttonView = null;

    super.unbind();
  }
}
