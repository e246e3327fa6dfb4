/*
 * Looks up the views of a PatientCardInfoActivity inside a root view, stores them in the
 * activity's fields, and attaches debounced click listeners that forward three views to the
 * activity's click methods. The constructor does every lookup at once, after the base binding has
 * run. unbind later clears each field and listener it set. A binding supports exactly one unbind,
 * because the first call drops the target reference and a second call finds it gone.
 */
package com.torvitor.gardaza.component.person.patientCard;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.AutoScrollViewPager;

public class PatientCardInfoActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the activity only between construction and unbind; the null value afterwards is how
   * unbind detects a repeated call.
   */
  private PatientCardInfoActivity target;

  /**
   * Views that received listeners are kept here, so unbind can detach those listeners after the
   * activity's own fields are nulled.
   */
  private View mriRecordView;

  private View toMriView;

  private View remoteView;

  public PatientCardInfoActivity_ViewBinding(PatientCardInfoActivity target) {
    // Binds against the window's decor view, so the activity must already have its content view
    // set when this runs; otherwise the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public PatientCardInfoActivity_ViewBinding(final PatientCardInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is missing from the
    // layout or the view has a different type, so the layout and the field declarations must stay
    // in step.
    target.attentionText = Utils.findRequiredViewAsType(source, R.id.attentionText, "field 'attentionText'", TextView.class);
    target.radio1 = Utils.findRequiredViewAsType(source, R.id.radio1, "field 'radio1'", RadioButton.class);
    target.radio2 = Utils.findRequiredViewAsType(source, R.id.radio2, "field 'radio2'", RadioButton.class);
    target.radioMri1 = Utils.findRequiredViewAsType(source, R.id.radio_mri_1, "field 'radioMri1'", RadioButton.class);
    target.radioMri2 = Utils.findRequiredViewAsType(source, R.id.radio_mri_2, "field 'radioMri2'", RadioButton.class);
    target.radioMri3 = Utils.findRequiredViewAsType(source, R.id.radio_mri_3, "field 'radioMri3'", RadioButton.class);
    target.radioMri4 = Utils.findRequiredViewAsType(source, R.id.radio_mri_4, "field 'radioMri4'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radioGroupMri = Utils.findRequiredViewAsType(source, R.id.radioGroupMri, "field 'radioGroupMri'", RadioGroup.class);
    target.mVp = Utils.findRequiredViewAsType(source, R.id.mVp, "field 'mVp'", AutoScrollViewPager.class);
    target.mCardRv = Utils.findRequiredViewAsType(source, R.id.mCardRv, "field 'mCardRv'", RecyclerView.class);
    target.attentionInfo = Utils.findRequiredViewAsType(source, R.id.attentionInfo, "field 'attentionInfo'", LinearLayout.class);
    target.attentionInfoMri = Utils.findRequiredViewAsType(source, R.id.attentionInfoMri, "field 'attentionInfoMri'", LinearLayout.class);
    target.mriCl = Utils.findRequiredViewAsType(source, R.id.mriCl, "field 'mriCl'", ConstraintLayout.class);
    // mriRecord is both a field and a click target, so it is found once as a plain View, cast for
    // the field, and kept in mriRecordView for later listener removal.
    view = Utils.findRequiredView(source, R.id.mriRecord, "field 'mriRecord' and method 'clickMriRecord'");
    target.mriRecord = Utils.castView(view, R.id.mriRecord, "field 'mriRecord'", TextView.class);
    mriRecordView = view;
    // The debouncing listener filters a tap that arrives before the previous one has finished
    // being dispatched, so clickMriRecord is not re-entered by rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMriRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.toMri, "field 'toMri' and method 'clickToMri'");
    target.toMri = Utils.castView(view, R.id.toMri, "field 'toMri'", TextView.class);
    toMriView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickToMri();
      }
    });
    // imv_right has no field on the activity; only its click is bound, to clickRemote, so the
    // reference to this view lives only in remoteView.
    view = Utils.findRequiredView(source, R.id.imv_right, "method 'clickRemote'");
    remoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemote();
      }
    });
  }

  @Override
  public void unbind() {
    PatientCardInfoActivity target = this.target;
    // Guards against a second unbind, since target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attentionText = null;
    target.radio1 = null;
    target.radio2 = null;
    target.radioMri1 = null;
    target.radioMri2 = null;
    target.radioMri3 = null;
    target.radioMri4 = null;
    target.radioGroup = null;
    target.radioGroupMri = null;
    target.mVp = null;
    target.mCardRv = null;
    target.attentionInfo = null;
    target.attentionInfoMri = null;
    target.mriCl = null;
    target.mriRecord = null;
    target.toMri = null;

    // Listeners are detached before the references are dropped, so the views no longer hold the
    // anonymous listeners that capture the activity.
    mriRecordView.setOnClickListener(null);
    mriRecordView = null;
    toMriView.setOnClickListener(null);
    toMriView = null;
    remoteView.setOnClickListener(null);
    remoteView = null;

    // The base binding is released last, after this class has cleared its own fields.
    super.unbind();
  }
}
