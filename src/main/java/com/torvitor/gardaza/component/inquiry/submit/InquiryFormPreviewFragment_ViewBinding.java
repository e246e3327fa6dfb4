/*
 * Binds the views of an inflated layout to the fields of an InquiryFormPreviewFragment and routes
 * taps on its button to the fragment's clickButton method. The constructor lets the base binding
 * handle its own fields first, then looks up each required view by id in the source view and
 * assigns it to the matching field on the target. unbind must run exactly once after construction:
 * it clears every field it set, detaches the button listener and only then calls the base unbind.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportFragment_ViewBinding;

public class InquiryFormPreviewFragment_ViewBinding extends BaseSupportFragment_ViewBinding {
  /**
   * Kept so that unbind can reach the fragment; it is set to null there, which is how a second
   * unbind call is detected.
   */
  private InquiryFormPreviewFragment target;

  /**
   * Holds the button view on which the click listener was installed, so that unbind can remove
   * that listener.
   */
  private View view7f090146;

  public InquiryFormPreviewFragment_ViewBinding(final InquiryFormPreviewFragment target,
      View source) {
    // The base class binds its own fields before any of the fields below are assigned.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the source view or the view has another type;
    // the quoted text names the field in that error message.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.inquiryMedicines = Utils.findRequiredViewAsType(source, R.id.inquiry_medicines, "field 'inquiryMedicines'", TextView.class);
    target.inquiryContent = Utils.findRequiredViewAsType(source, R.id.inquiry_content, "field 'inquiryContent'", TextView.class);
    target.askText = Utils.findRequiredViewAsType(source, R.id.ask_content, "field 'askText'", TextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.sexLabel = Utils.findRequiredViewAsType(source, R.id.sex_label, "field 'sexLabel'", TextView.class);
    target.sexText = Utils.findRequiredViewAsType(source, R.id.sex_text, "field 'sexText'", TextView.class);
    target.ageText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'ageText'", TextView.class);
    target.diseaseInfo = Utils.findRequiredViewAsType(source, R.id.disease_info, "field 'diseaseInfo'", TextView.class);
    target.diseaseHistory = Utils.findRequiredViewAsType(source, R.id.disease_history, "field 'diseaseHistory'", TextView.class);
    target.medicineHistory = Utils.findRequiredViewAsType(source, R.id.medicine_history, "field 'medicineHistory'", TextView.class);
    target.pregnancyTv = Utils.findRequiredViewAsType(source, R.id.pregnancy, "field 'pregnancyTv'", TextView.class);
    target.allergyTv = Utils.findRequiredViewAsType(source, R.id.allergy, "field 'allergyTv'", TextView.class);
    target.inquiryInfo = Utils.findRequiredViewAsType(source, R.id.inquiry_info, "field 'inquiryInfo'", TextView.class);
    // This id comes from the R class of another module, not from this module's R.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The view is fetched untyped because it serves as both a field and a click source; castView
    // then checks that it is a Button before the field is assigned.
    View view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a burst of taps leads
    // to one call of clickButton, not several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.textWord = Utils.findRequiredViewAsType(source, R.id.text_word, "field 'textWord'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", WaterMarkView.class);
    target.line_assistant_edit=Utils.findRequiredViewAsType(source, R.id.line_assistant_edit, "field 'line_assistant_edit'", LinearLayout.class);    
  }

  @Override
  public void unbind() {
    InquiryFormPreviewFragment target = this.target;
    // A second call to unbind, or a call after the target was cleared, ends here with an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.inquiryMedicines = null;
    target.inquiryContent = null;
    target.askText = null;
    target.nameLabel = null;
    target.nameText = null;
    target.sexLabel = null;
    target.sexText = null;
    target.ageText = null;
    target.diseaseInfo = null;
    target.diseaseHistory = null;
    target.medicineHistory = null;
    target.pregnancyTv = null;
    target.allergyTv = null;
    target.inquiryInfo = null;
    target.recyclerView = null;
    target.button = null;
    target.textWord = null;
    target.background = null;
    target.line_assistant_edit = null;
    // The anonymous listener holds a reference to the fragment, so removing it stops the button
    // view from keeping the fragment reachable.
    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    // The base unbind runs last, mirroring the constructor, where the base binding ran first.
    super.unbind();
  }
}
