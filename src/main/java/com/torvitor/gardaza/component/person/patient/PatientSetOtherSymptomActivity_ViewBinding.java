/*
 * Connects PatientSetOtherSymptomActivity's bound fields to views found under a root view and
 * sends button clicks to clickSave(). Binding happens once in the constructor, after the base
 * class binds. unbind() then nulls each field and removes the click listener before calling the
 * base class.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;
import com.torvitor.gardaza.view.flowlayout.TagFlowLayout;

public class PatientSetOtherSymptomActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PatientSetOtherSymptomActivity target;

  /**
   * Holds the button view so its listener can still be removed in unbind() after target.button is
   * set to null.
   */
  private View view7f090146;

  public PatientSetOtherSymptomActivity_ViewBinding(PatientSetOtherSymptomActivity target) {
    // With no root given, views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PatientSetOtherSymptomActivity_ViewBinding(PatientSetOtherSymptomActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // Each required lookup fails immediately if the id is absent or the view is of another type.
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.diseaseTaglayout = Utils.findRequiredViewAsType(source, R.id.disease_taglayout, "field 'diseaseTaglayout'", TagFlowLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    view7f090146 = view;
    // Debouncing ignores quick repeat taps, which keeps one tap from sending the save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    target.diseaseLabel = Utils.findRequiredViewAsType(source, R.id.disease_label, "field 'diseaseLabel'", CommonBarLayout.class);
  }

  @Override
  public void unbind() {
    PatientSetOtherSymptomActivity target = this.target;
    // Calling unbind twice throws, as the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radio1 = null;
    target.radio2 = null;
    target.radioGroup = null;
    target.diseaseTaglayout = null;
    target.button = null;
    target.diseaseLabel = null;

    view7f090146.setOnClickListener(null);
    view7f090146 = null;

    super.unbind();
  }
}
