/*
 * Connects an ElectrodeTitleViewholder to its inflated row: the constructor fills the four text
 * view fields from the source view, and unbind releases them.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class ElectrodeTitleViewholder_ViewBinding implements Unbinder {
  private ElectrodeTitleViewholder target;

  public ElectrodeTitleViewholder_ViewBinding(ElectrodeTitleViewholder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or is not a TextView, so a layout missing
    // any of these ids fails here.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.curePosition = Utils.findRequiredViewAsType(source, R.id.cure_position, "field 'curePosition'", TextView.class);
    target.stimPosition = Utils.findRequiredViewAsType(source, R.id.stim_position, "field 'stimPosition'", TextView.class);
  }

  @Override
  public void unbind() {
    ElectrodeTitleViewholder target = this.target;
    // target is cleared before the fields, so a second unbind call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.text2 = null;
    target.curePosition = null;
    target.stimPosition = null;
  }
}
