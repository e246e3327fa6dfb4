/*
 * Binds the list screen's RecyclerView and refresh layout to their fields by id, searching the
 * window's decor view unless another source view is given. unbind clears both fields again and
 * throws if it is called a second time.
 */
package com.torvitor.gardaza.component.person.treatment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PatientTreatmentListActivity_ViewBinding extends BaseActivity_ViewBinding {
    private PatientTreatmentListActivity target;

    public PatientTreatmentListActivity_ViewBinding(PatientTreatmentListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PatientTreatmentListActivity_ViewBinding(PatientTreatmentListActivity target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        // The layout must contain a SmartRefreshLayout with this id, or binding fails when this
        // object is constructed.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        PatientTreatmentListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target marks this binding as used, so the guard above rejects any later call.
        this.target = null;

        target.recyclerview = null;
        target.refreshLayout = null;

        super.unbind();
    }
}
