/*
 * Binds FollowupOngoListFragment's three views and releases them again. The constructor finds each
 * view by id in the source root and stores it in the fragment; unbind nulls those fields so the
 * fragment stops referencing the view tree.
 */
package com.torvitor.gardaza.component.followup;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FollowupOngoListFragment_ViewBinding implements Unbinder {
  private FollowupOngoListFragment target;

  @UiThread
  public FollowupOngoListFragment_ViewBinding(FollowupOngoListFragment target, View source) {
    this.target = target;

    // Each view must exist with the given type; if not, the string identifies the field in the
    // error.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowupOngoListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields means a repeated unbind throws instead of clearing the
    // fields a second time.
    this.target = null;

    target.recyclerview = null;
    target.emptyText = null;
    target.refreshLayout = null;
  }
}
