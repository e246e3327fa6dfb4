/*
 * Binds RemotectrlRecordListActivity's three view fields to views found by id under the given
 * root, and clears them again in unbind. The one-argument constructor uses the window's decor view
 * as that root. Each lookup throws if the view is missing or has the wrong type.
 */
package com.torvitor.gardaza.component.person.remotectrl;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RemotectrlRecordListActivity_ViewBinding extends BaseActivity_ViewBinding {
    private RemotectrlRecordListActivity target;

    @UiThread
    public RemotectrlRecordListActivity_ViewBinding(RemotectrlRecordListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RemotectrlRecordListActivity_ViewBinding(RemotectrlRecordListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    }

    @Override
    public void unbind() {
        RemotectrlRecordListActivity target = this.target;
        // unbind may run only once; a second call throws because target was already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its view references; super.unbind then clears
        // the base bindings.
        target.recyclerview = null;
        target.refreshLayout = null;
        target.emptyText = null;

        super.unbind();
    }
}
