/*
 * Connects InquiryFormDetailActivity's view fields to the inflated layout and disconnects them
 * again. The constructor first lets the base binding handle the parent's fields, then looks up
 * each view by id under the source view and casts it to the field's type, storing it straight into
 * the activity. unbind clears every field and the target reference, so it can run only once per
 * binding.
 */
package com.torvitor.gardaza.component.inquiry;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.netease.nim.uikit.business.session.viewholder.WaterMarkView;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class InquiryFormDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private InquiryFormDetailActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be set
   * for the lookups to succeed.
   */
  public InquiryFormDetailActivity_ViewBinding(InquiryFormDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InquiryFormDetailActivity_ViewBinding(InquiryFormDetailActivity target, View source) {
    // The base class binds its own fields before this class assigns the subclass fields.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, and the quoted
    // field name is used in that error message.
    target.inquiryMedicines = Utils.findRequiredViewAsType(source, R.id.inquiry_medicines, "field 'inquiryMedicines'", TextView.class);
    target.inquiryContent = Utils.findRequiredViewAsType(source, R.id.inquiry_content, "field 'inquiryContent'", TextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.sexLabel = Utils.findRequiredViewAsType(source, R.id.sex_label, "field 'sexLabel'", TextView.class);
    target.sexText = Utils.findRequiredViewAsType(source, R.id.sex_text, "field 'sexText'", TextView.class);
    target.ageText = Utils.findRequiredViewAsType(source, R.id.age_text, "field 'ageText'", TextView.class);
    target.diseaseInfo = Utils.findRequiredViewAsType(source, R.id.disease_info, "field 'diseaseInfo'", TextView.class);
    target.askContent = Utils.findRequiredViewAsType(source, R.id.ask_content, "field 'askContent'", TextView.class);
    target.diseaseHistory = Utils.findRequiredViewAsType(source, R.id.disease_history, "field 'diseaseHistory'", TextView.class);
    target.medicineHistory = Utils.findRequiredViewAsType(source, R.id.medicine_history, "field 'medicineHistory'", TextView.class);
    target.inquiryInfo = Utils.findRequiredViewAsType(source, R.id.inquiry_info, "field 'inquiryInfo'", TextView.class);
    // This id comes from the lifecommon module's R class, not the app's own R.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.textWord = Utils.findRequiredViewAsType(source, R.id.text_word, "field 'textWord'", TextView.class);
    target.userCard = Utils.findRequiredViewAsType(source, R.id.user_card, "field 'userCard'", LinearLayout.class);
    target.textView17 = Utils.findRequiredViewAsType(source, R.id.textView17, "field 'textView17'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", WaterMarkView.class);
    target.lineAssistantEdit = Utils.findRequiredViewAsType(source, R.id.line_assistant_edit, "field 'lineAssistantEdit'", LinearLayout.class);
    target.assistantEdit = Utils.findRequiredViewAsType(source, R.id.assistant_edit, "field 'assistantEdit'", TextView.class);
    target.pregnancy = Utils.findRequiredViewAsType(source, R.id.pregnancy, "field 'pregnancy'", TextView.class);
    target.allergy = Utils.findRequiredViewAsType(source, R.id.allergy, "field 'allergy'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryFormDetailActivity target = this.target;
    // A second unbind call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once the binding is
    // released.
    target.inquiryMedicines = null;
    target.inquiryContent = null;
    target.nameLabel = null;
    target.nameText = null;
    target.sexLabel = null;
    target.sexText = null;
    target.ageText = null;
    target.diseaseInfo = null;
    target.askContent = null;
    target.diseaseHistory = null;
    target.medicineHistory = null;
    target.inquiryInfo = null;
    target.recyclerView = null;
    target.button = null;
    target.textView = null;
    target.textWord = null;
    target.userCard = null;
    target.textView17 = null;
    target.background = null;
    target.lineAssistantEdit = null;
    target.assistantEdit = null;
    target.pregnancy = null;
    target.allergy = null;

    // The base class fields are released after this class's own fields.
    super.unbind();
  }
}
