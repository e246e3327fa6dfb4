/*
 * Connects a FunctionViewholder to its inflated view: the constructor fills name, status and info,
 * and unbind sets them back to null.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class FunctionViewholder_ViewBinding implements Unbinder {
  private FunctionViewholder target;

  public FunctionViewholder_ViewBinding(FunctionViewholder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the source view or is not a TextView. name
    // comes from the uikit R class, and status and info come from the app's.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.status, "field 'status'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    FunctionViewholder target = this.target;
    // target is cleared before the fields, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.status = null;
    target.info = null;
  }
}
