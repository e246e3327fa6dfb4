/*
 * Looks up DiagnosisRecordActivity's tab strip and pager under a source view and assigns them to
 * its fields. unbind clears them again and throws if called twice.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DiagnosisRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiagnosisRecordActivity target;

  @UiThread
  public DiagnosisRecordActivity_ViewBinding(DiagnosisRecordActivity target) {
    // Defaults the search root to the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiagnosisRecordActivity_ViewBinding(DiagnosisRecordActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails at once if the id is missing or the view has another type, so layout
    // mismatches surface at bind time.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewpagerContent = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewpagerContent'", ViewPager.class);
  }

  @Override
  public void unbind() {
    DiagnosisRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first marks the binding as cleared for the check above.
    this.target = null;

    target.tabLayout = null;
    target.viewpagerContent = null;

    super.unbind();
  }
}
