/*
 * Fills DetectionResultDetailActivity's four view fields from the layout and clears them on
 * unbind; no click handlers are set here. The one-argument constructor searches the window's decor
 * view. Each lookup fails with the quoted field name when an id is missing or the view has the
 * wrong type.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;
import com.torvitor.gardaza.view.PulserParam.PulserDetailView2;

public class DetectionResultDetailActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DetectionResultDetailActivity target;

  public DetectionResultDetailActivity_ViewBinding(DetectionResultDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DetectionResultDetailActivity_ViewBinding(DetectionResultDetailActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tvScore'", TextView.class);
    // The view must be a PulserDetailView2, since initValue calls setParamString on it.
    target.pulserDetail = Utils.findRequiredViewAsType(source, R.id.pulser_detail, "field 'pulserDetail'", PulserDetailView2.class);
    target.groupActInfo = Utils.findRequiredViewAsType(source, R.id.group_act_info, "field 'groupActInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    DetectionResultDetailActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
    target.tvScore = null;
    target.pulserDetail = null;
    target.groupActInfo = null;

    super.unbind();
  }
}
