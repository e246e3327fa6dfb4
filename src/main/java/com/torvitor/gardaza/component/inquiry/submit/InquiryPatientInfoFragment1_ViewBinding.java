/*
 * Connects an InquiryPatientInfoFragment1 to its inflated layout. The constructor looks up each
 * required view in the source view by id, casts it to the field's type and stores it on the
 * fragment. It also hooks four of those views to the fragment's click handlers. unbind undoes this
 * work and may run only once after construction. The superclass is called first in the constructor
 * and last in unbind.
 */
package com.torvitor.gardaza.component.inquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;

public class InquiryPatientInfoFragment1_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  /**
   * Held so unbind can clear the fragment's fields. It is set to null on unbind, which is how a
   * second call is detected.
   */
  private InquiryPatientInfoFragment1 target;

  /**
   * This field and the three that follow keep the views that received click listeners, so unbind
   * can detach those listeners. They are separate from the typed fields stored on the fragment.
   */
  private View patientSexView;

  private View birthdayView;

  private View buttonView;

  private View idcardTypeView;

  public InquiryPatientInfoFragment1_ViewBinding(InquiryPatientInfoFragment1 target, View source) {
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click handler. It is found once as a
    // plain View, then cast for the field and given the listener.
    View view;
    target.constraintName = Utils.findRequiredViewAsType(source, R.id.constraint, "field 'constraintName'", LinearLayout.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", EditText.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_femal, "field 'rbFemale'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.patient_sex, "field 'patientSex' and method 'clickSex'");
    target.patientSex = Utils.castView(view, R.id.patient_sex, "field 'patientSex'", RadioGroup.class);
    patientSexView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a quick double tap reaches
    // clickSex once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSex();
      }
    });
    view = Utils.findRequiredView(source, R.id.constraint_birthday, "field 'constraintBirthday' and method 'clickBirthday'");
    target.constraintBirthday = Utils.castView(view, R.id.constraint_birthday, "field 'constraintBirthday'", ConstraintLayout.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // clickBirthday and clickCardType receive the clicked view, while clickSex and clickButton
        // take no argument.
        target.clickBirthday(p0);
      }
    });
    target.patientBirthday = Utils.findRequiredViewAsType(source, R.id.patient_birthday, "field 'patientBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.chooseType = Utils.findRequiredViewAsType(source, R.id.choose_type, "field 'chooseType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.patient_idcard_type, "field 'patientIdcardType' and method 'clickCardType'");
    target.patientIdcardType = Utils.castView(view, R.id.patient_idcard_type, "field 'patientIdcardType'", ConstraintLayout.class);
    idcardTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCardType(p0);
      }
    });
    target.idCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCard'", EditText.class);
    target.linearIdCard = Utils.findRequiredViewAsType(source, R.id.linear_id_card, "field 'linearIdCard'", LinearLayout.class);
    target.mHeaderContent = Utils.findRequiredViewAsType(source, R.id.mHeaderContent, "field 'mHeaderContent'", TextView.class);
  }

  @Override
  public void unbind() {
    InquiryPatientInfoFragment1 target = this.target;
    // A second unbind fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintName = null;
    target.patientName = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.patientSex = null;
    target.constraintBirthday = null;
    target.patientBirthday = null;
    target.button = null;
    target.chooseType = null;
    target.patientIdcardType = null;
    target.idCard = null;
    target.linearIdCard = null;
    target.mHeaderContent = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which capture
    // the fragment.
    patientSexView.setOnClickListener(null);
    patientSexView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
    idcardTypeView.setOnClickListener(null);
    idcardTypeView = null;

    // The base binding is released last, after this class's own fields and listeners.
    super.unbind();
  }
}
