/*
 * Connects a BaseInfoViewholder to its views. The constructor looks up each bound id under source
 * and stores it in the matching holder field, and unbind releases them. findRequiredViewAsType
 * throws an exception naming the field when an id is missing or has another view type, so all
 * seven ids must exist in the inflated layout.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class BaseInfoViewholder_ViewBinding implements Unbinder {
  private BaseInfoViewholder target;

  public BaseInfoViewholder_ViewBinding(BaseInfoViewholder target, View source) {
    this.target = target;

    target.pulserModel = Utils.findRequiredViewAsType(source, R.id.pulser_model, "field 'pulserModel'", TextView.class);
    target.pulserSerial = Utils.findRequiredViewAsType(source, R.id.pulser_serial, "field 'pulserSerial'", TextView.class);
    target.pulserBatteryLayout = Utils.findRequiredViewAsType(source, R.id.pulser_battery_layout, "field 'pulserBatteryLayout'", ViewGroup.class);
    target.pulserBattery = Utils.findRequiredViewAsType(source, R.id.pulser_battery, "field 'pulserBattery'", TextView.class);
    target.pulserOn = Utils.findRequiredViewAsType(source, R.id.pulser_on, "field 'pulserOn'", TextView.class);
    target.threshold = Utils.findRequiredViewAsType(source, R.id.threshold, "field 'threshold'", TextView.class);
    target.mTherapyLl = Utils.findRequiredViewAsType(source, R.id.mTherapyLl, "field 'mTherapyLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BaseInfoViewholder target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the check above trip on any later call.
    this.target = null;

    // Nulling the fields means the holder no longer references the views once unbound; later
    // setParam calls then throw NullPointerException.
    target.pulserModel = null;
    target.pulserSerial = null;
    target.pulserBatteryLayout = null;
    target.pulserBattery = null;
    target.pulserOn = null;
    target.threshold = null;
    target.mTherapyLl = null;
  }
}
