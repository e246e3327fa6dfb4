package com.torvitor.gardaza.view.PulserParam;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;

public class ElectrodeSimpleTitleViewholder_ViewBinding implements Unbinder {
  private ElectrodeSimpleTitleViewholder target;

  /**
   * Looks up each bound view in source. A missing id or a view of another type makes the lookup
   * throw.
   */
  public ElectrodeSimpleTitleViewholder_ViewBinding(ElectrodeSimpleTitleViewholder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    ElectrodeSimpleTitleViewholder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
  }
}
