/*
 * Binds the record screen's list, refresh layout and empty placeholder to
 * DetectionRecordActivity's fields by id, and nulls them again on unbind. A missing or wrongly
 * typed view throws during construction, and a second unbind throws.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DetectionRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
    private DetectionRecordActivity target;

    public DetectionRecordActivity_ViewBinding(DetectionRecordActivity target) {
        // Uses the window's decor view, so the content view must be set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    public DetectionRecordActivity_ViewBinding(DetectionRecordActivity target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.mNothingCl = Utils.findRequiredViewAsType(source, R.id.mNothingCl, "field 'mNothingCl'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        DetectionRecordActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a repeated unbind hits the guard above.
        this.target = null;

        target.recyclerview = null;
        target.refreshLayout = null;
        target.mNothingCl = null;

        super.unbind();
    }
}
