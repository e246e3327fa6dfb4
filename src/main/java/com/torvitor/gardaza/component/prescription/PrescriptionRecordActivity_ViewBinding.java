/*
 * Looks up the record screen's list, empty text, empty background and refresh layout by id, checks
 * each view's type, and assigns them to the activity's fields; unbind() sets them back to null.
 */
package com.torvitor.gardaza.component.prescription;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PrescriptionRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PrescriptionRecordActivity target;

  @UiThread
  public PrescriptionRecordActivity_ViewBinding(PrescriptionRecordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrescriptionRecordActivity_ViewBinding(PrescriptionRecordActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, so the layout
    // must contain all four.
    target.rvPrescription = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'rvPrescription'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.emptyBg = Utils.findRequiredViewAsType(source, R.id.emptyBg, "field 'emptyBg'", RelativeLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PrescriptionRecordActivity target = this.target;
    // target is set to null on the first unbind(), so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvPrescription = null;
    target.emptyText = null;
    target.emptyBg = null;
    target.refreshLayout = null;

    super.unbind();
  }
}
