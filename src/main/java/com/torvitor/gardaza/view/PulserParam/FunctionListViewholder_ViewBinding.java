/*
 * Connects a FunctionListViewholder to its inflated view: the constructor fills name, status and
 * recyclerView from the source view, and unbind releases them.
 */
package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.nim.uikit.R;

public class FunctionListViewholder_ViewBinding implements Unbinder {
  private FunctionListViewholder target;

  public FunctionListViewholder_ViewBinding(FunctionListViewholder target, View source) {
    this.target = target;

    // name is looked up with the uikit R id, while status and recyclerView use other resource
    // classes. Each id must match the holder's @BindView, or the lookup throws.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, com.torvitor.gardaza.R.id.status, "field 'status'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.torvitor.lifecommon.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FunctionListViewholder target = this.target;
    // target is cleared first, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.status = null;
    target.recyclerView = null;
  }
}
