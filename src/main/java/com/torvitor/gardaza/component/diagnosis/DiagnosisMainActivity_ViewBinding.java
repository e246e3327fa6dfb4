/*
 * Finds the tab layout, the view pager and the prompt text view under a root view and assigns them
 * to the activity's fields, after the base binding has run. There are no click handlers here;
 * unbind only nulls the three fields, and it may run once.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class DiagnosisMainActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DiagnosisMainActivity target;

  public DiagnosisMainActivity_ViewBinding(DiagnosisMainActivity target) {
    // The window's decor view is used as the root, so the ids are searched for across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public DiagnosisMainActivity_ViewBinding(DiagnosisMainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewpagerContent = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewpagerContent'", ViewPager.class);
    target.promptMessage = Utils.findRequiredViewAsType(source, R.id.prompt_message, "field 'promptMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    DiagnosisMainActivity target = this.target;
    // A repeated unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewpagerContent = null;
    target.promptMessage = null;

    super.unbind();
  }
}
