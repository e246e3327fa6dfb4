/*
 * Connects an ElectrodeParamViewholder to its twenty views. The constructor resolves each id under
 * source, and findRequiredViewAsType throws an exception naming the field if an id is absent or is
 * not a TextView; unbind detaches them. Every field is required, so the holder's layout must
 * contain all the ids, including the threshold, duration and wait rows that only the 114R display
 * shows.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class ElectrodeParamViewholder_ViewBinding implements Unbinder {
  private ElectrodeParamViewholder target;

  /**
   * source is the view passed to ButterKnife.bind, here the inflated electrode row, so the lookups
   * see only that row's children.
   */
  public ElectrodeParamViewholder_ViewBinding(ElectrodeParamViewholder target, View source) {
    this.target = target;

    target.electrode = Utils.findRequiredViewAsType(source, R.id.electrode, "field 'electrode'", TextView.class);
    target.amp = Utils.findRequiredViewAsType(source, R.id.amp, "field 'amp'", TextView.class);
    target.pw = Utils.findRequiredViewAsType(source, R.id.pw, "field 'pw'", TextView.class);
    target.freq = Utils.findRequiredViewAsType(source, R.id.freq, "field 'freq'", TextView.class);
    target.ampRange = Utils.findRequiredViewAsType(source, R.id.amp_range, "field 'ampRange'", TextView.class);
    target.pwRange = Utils.findRequiredViewAsType(source, R.id.pw_range, "field 'pwRange'", TextView.class);
    target.freqRange = Utils.findRequiredViewAsType(source, R.id.freq_range, "field 'freqRange'", TextView.class);
    target.threshold = Utils.findRequiredViewAsType(source, R.id.threshold, "field 'threshold'", TextView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.waitTime = Utils.findRequiredViewAsType(source, R.id.wait_time, "field 'waitTime'", TextView.class);
    // The ten label views are bound like the value views, since the holder writes field names into
    // some of them.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.text3 = Utils.findRequiredViewAsType(source, R.id.text3, "field 'text3'", TextView.class);
    target.text4 = Utils.findRequiredViewAsType(source, R.id.text4, "field 'text4'", TextView.class);
    target.text5 = Utils.findRequiredViewAsType(source, R.id.text5, "field 'text5'", TextView.class);
    target.text6 = Utils.findRequiredViewAsType(source, R.id.text6, "field 'text6'", TextView.class);
    target.text7 = Utils.findRequiredViewAsType(source, R.id.text7, "field 'text7'", TextView.class);
    target.text8 = Utils.findRequiredViewAsType(source, R.id.text8, "field 'text8'", TextView.class);
    target.text9 = Utils.findRequiredViewAsType(source, R.id.text9, "field 'text9'", TextView.class);
    target.text10 = Utils.findRequiredViewAsType(source, R.id.text10, "field 'text10'", TextView.class);
  }

  @Override
  public void unbind() {
    ElectrodeParamViewholder target = this.target;
    // Unbinding twice throws; the check relies on target being cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases each view reference; any setParam call on the holder after unbind then throws
    // NullPointerException.
    target.electrode = null;
    target.amp = null;
    target.pw = null;
    target.freq = null;
    target.ampRange = null;
    target.pwRange = null;
    target.freqRange = null;
    target.threshold = null;
    target.duration = null;
    target.waitTime = null;
    target.text1 = null;
    target.text2 = null;
    target.text3 = null;
    target.text4 = null;
    target.text5 = null;
    target.text6 = null;
    target.text7 = null;
    target.text8 = null;
    target.text9 = null;
    target.text10 = null;
  }
}
