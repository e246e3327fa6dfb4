/*
 * Binds the activity's RecyclerView, SmartRefreshLayout and empty-text TextView by id, after the
 * base class does its own binding. unbind nulls those three fields before calling the base unbind,
 * and calling it a second time throws.
 */
package com.torvitor.gardaza.component.person.remotectrl;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RemotectrlOldRecordListActivity_ViewBinding extends BaseActivity_ViewBinding {
  private RemotectrlOldRecordListActivity target;

  public RemotectrlOldRecordListActivity_ViewBinding(RemotectrlOldRecordListActivity target) {
    // With no explicit source view, the lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public RemotectrlOldRecordListActivity_ViewBinding(RemotectrlOldRecordListActivity target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing from the layout or the view
    // has another type.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    RemotectrlOldRecordListActivity target = this.target;
    // target is nulled on the first unbind, so a repeated call is detected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.refreshLayout = null;
    target.emptyText = null;

    super.unbind();
  }
}
