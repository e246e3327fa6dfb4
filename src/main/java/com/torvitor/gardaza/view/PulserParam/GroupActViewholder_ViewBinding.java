/*
 * Connects a GroupActViewholder to its inflated view: the constructor fills name, status and info,
 * and unbind clears them.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class GroupActViewholder_ViewBinding implements Unbinder {
  private GroupActViewholder target;

  public GroupActViewholder_ViewBinding(GroupActViewholder target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the source view or is not a TextView. name uses
    // the uikit R class, and status and info use the app's.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.status, "field 'status'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.info, "field 'info'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupActViewholder target = this.target;
    // target is cleared first, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.status = null;
    target.info = null;
  }
}
