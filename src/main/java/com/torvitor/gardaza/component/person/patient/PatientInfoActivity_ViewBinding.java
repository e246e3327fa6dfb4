/*
 * Connects PatientInfoActivity's seven view fields to its layout and routes each view's clicks to
 * the matching handler method. For each id, the constructor finds the view and requires it to
 * exist. It casts the view to the field's type, keeps it in a private field of its own and
 * attaches a DebouncingOnClickListener. unbind reverses this: it nulls the activity's fields,
 * detaches each listener through the kept views, then calls the base class. A second call throws
 * because target is already null.
 */
package com.torvitor.gardaza.component.person.patient;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.CommonBarLayout;

public class PatientInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PatientInfoActivity target;

  /**
   * This class keeps its own references to the clickable views so unbind can still remove their
   * listeners after the activity's fields are nulled.
   */
  private View baseInfoView;
  private View diseaseInfoView;
  private View otherDiseaseView;
  private View medicineInfoView;
  private View inquiryInfoView;
  private View symptomInfoView;
  private View buttonView;

  @UiThread
  public PatientInfoActivity_ViewBinding(PatientInfoActivity target) {
    // The search root is the whole window's decor view, so each id may sit anywhere in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientInfoActivity_ViewBinding(final PatientInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description names both the field and the method, so the error for a missing view says
    // what needed it.
    view = Utils.findRequiredView(source, R.id.base_info, "field 'baseInfo' and method 'clickBaseInfo'");
    target.baseInfo = Utils.castView(view, R.id.base_info, "field 'baseInfo'", CommonBarLayout.class);
    baseInfoView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // fast double tap calls the handler once, not twice.
    baseInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBaseInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.disease_info, "field 'diseaseInfo' and method 'clickDiseaseInfo'");
    target.diseaseInfo = Utils.castView(view, R.id.disease_info, "field 'diseaseInfo'", CommonBarLayout.class);
    diseaseInfoView = view;
    diseaseInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDiseaseInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.other_disease, "field 'otherDisease' and method 'clickOtherDisease'");
    target.otherDisease = Utils.castView(view, R.id.other_disease, "field 'otherDisease'", CommonBarLayout.class);
    otherDiseaseView = view;
    otherDiseaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickOtherDisease();
      }
    });
    view = Utils.findRequiredView(source, R.id.medicine_info, "field 'medicineInfo' and method 'clickMedicineInfo'");
    target.medicineInfo = Utils.castView(view, R.id.medicine_info, "field 'medicineInfo'", CommonBarLayout.class);
    medicineInfoView = view;
    medicineInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMedicineInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.inquiry_info, "field 'inquiryInfo' and method 'clickInquiryInfo'");
    target.inquiryInfo = Utils.castView(view, R.id.inquiry_info, "field 'inquiryInfo'", CommonBarLayout.class);
    inquiryInfoView = view;
    inquiryInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickInquiryInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.symptom_info, "field 'symptomInfo' and method 'clickSymptomInfo'");
    target.symptomInfo = Utils.castView(view, R.id.symptom_info, "field 'symptomInfo'", CommonBarLayout.class);
    symptomInfoView = view;
    symptomInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSymptomInfo();
      }
    });
    // The button follows the same pattern; clickButton then chooses between the alert and the
    // detail screen.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickButton'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    buttonView = view;
    buttonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickButton();
      }
    });
  }

  @Override
  public void unbind() {
    PatientInfoActivity target = this.target;
    // The target field doubles as the bound flag, which makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first; the listeners are then removed through the kept
    // references, which is the reason those references exist.
    target.baseInfo = null;
    target.diseaseInfo = null;
    target.otherDisease = null;
    target.medicineInfo = null;
    target.inquiryInfo = null;
    target.symptomInfo = null;
    target.button = null;

    baseInfoView.setOnClickListener(null);
    baseInfoView = null;
    diseaseInfoView.setOnClickListener(null);
    diseaseInfoView = null;
    otherDiseaseView.setOnClickListener(null);
    otherDiseaseView = null;
    medicineInfoView.setOnClickListener(null);
    medicineInfoView = null;
    inquiryInfoView.setOnClickListener(null);
    inquiryInfoView = null;
    symptomInfoView.setOnClickListener(null);
    symptomInfoView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;

    // Base-class unbinding runs last, after this class has released its own references.
    super.unbind();
  }
}
