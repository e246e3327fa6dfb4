/*
 * Connects VideoPatientInfo1Fragment's bound fields and click methods to the views of its layout,
 * and undoes that in unbind. The constructor looks up each required view by id and casts it to the
 * field's type. For the four clickable views it also keeps the view in a field and attaches a
 * debouncing listener that forwards to the fragment's method. unbind clears fields and listeners
 * before the base class unbinds, and throws if called a second time.
 */
package com.torvitor.gardaza.component.videoInquiry.submit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseSupportToolbarFragment_ViewBinding;

public class VideoPatientInfo1Fragment_ViewBinding extends BaseSupportToolbarFragment_ViewBinding {
  /**
   * Held until unbind; null means the bindings have already been cleared.
   */
  private VideoPatientInfo1Fragment target;

  /**
   * These four views are kept only so unbind can remove their click listeners.
   */
  private View view7f0908cb;

  private View view7f0901de;

  private View view7f090146;

  private View view7f0908be;

  @UiThread
  public VideoPatientInfo1Fragment_ViewBinding(VideoPatientInfo1Fragment target, View source) {
    // The base toolbar fragment's views are bound before this fragment's.
    super(target, source);

    this.target = target;

    View view;
    // Throws with the quoted description if the view is missing from the layout or has the wrong
    // type.
    target.constraintName = Utils.findRequiredViewAsType(source, R.id.constraint, "field 'constraintName'", LinearLayout.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", EditText.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rb_male, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rb_female, "field 'rbFemale'", RadioButton.class);
    // Views with a click method are first found as plain views, then cast for the field, stored,
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.patient_sex, "field 'patientSex' and method 'clickSex'");
    target.patientSex = Utils.castView(view, R.id.patient_sex, "field 'patientSex'", RadioGroup.class);
    view7f0908cb = view;
    // The debouncing listener ignores a further click that arrives before the previous one has
    // been handled, so clickSex is not run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSex();
      }
    });
    view = Utils.findRequiredView(source, R.id.constraint_birthday, "field 'constraintBirthday' and method 'clickBirthday'");
    target.constraintBirthday = Utils.castView(view, R.id.constraint_birthday, "field 'constraintBirthday'", ConstraintLayout.class);
    view7f0901de = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only clickBirthday takes the clicked view; the other click methods take no arguments.
        target.clickBirthday(p0);
      }
    });
    target.patientBirthday = Utils.findRequiredViewAsType(source, R.id.patient_birthday, "field 'patientBirthday'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
    target.chooseType = Utils.findRequiredViewAsType(source, R.id.choose_type, "field 'chooseType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.patient_idcard_type, "field 'patientIdcardType' and method 'clickCardType'");
    target.patientIdcardType = Utils.castView(view, R.id.patient_idcard_type, "field 'patientIdcardType'", ConstraintLayout.class);
    view7f0908be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCardType();
      }
    });
    target.idCard = Utils.findRequiredViewAsType(source, R.id.id_card, "field 'idCard'", EditText.class);
    target.linearIdCard = Utils.findRequiredViewAsType(source, R.id.linear_id_card, "field 'linearIdCard'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoPatientInfo1Fragment target = this.target;
    // Guards against a second unbind, since target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no view references after unbind.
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

    // Each stored view has its listener removed before the reference to it is dropped.
    view7f0908cb.setOnClickListener(null);
    view7f0908cb = null;
    view7f0901de.setOnClickListener(null);
    view7f0901de = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
    view7f0908be.setOnClickListener(null);
    view7f0908be = null;

    // The base class unbinds last, after this fragment's bindings are cleared.
    super.unbind();
  }
}
