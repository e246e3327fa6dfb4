/*
 * Binds PatientSetSymptomActivity's views and its save button click to the layout, and releases
 * them again on unbind.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class PatientSetSymptomActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PatientSetSymptomActivity target;

  private View view2131296582;

  @UiThread
  public PatientSetSymptomActivity_ViewBinding(PatientSetSymptomActivity target) {
    // Without an explicit view, lookups run against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientSetSymptomActivity_ViewBinding(final PatientSetSymptomActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails if the id is missing or the view has the wrong type, and the
    // error message names the field.
    target.diseaseTagLayout = Utils.findRequiredViewAsType(source, R.id.tfl_disease_symptom, "field 'diseaseTagLayout'", RecyclerView.class);
    target.patientTime = Utils.findRequiredViewAsType(source, R.id.patient_time, "field 'patientTime'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickSave'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    // The button view is kept so that unbind can remove its click listener.
    view2131296582 = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid repeated
    // taps do not each call clickSave.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
  }

  @Override
  public void unbind() {
    PatientSetSymptomActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.diseaseTagLayout = null;
    target.patientTime = null;
    target.button = null;

    view2131296582.setOnClickListener(null);
    view2131296582 = null;

    super.unbind();
  }
}
