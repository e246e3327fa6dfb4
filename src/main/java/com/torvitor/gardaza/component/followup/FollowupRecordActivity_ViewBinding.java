/*
 * Binds the activity's tab layout and pager after the base binding has bound its own views, and
 * clears them in unbind before the base clears its views.
 */
package com.torvitor.gardaza.component.followup;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class FollowupRecordActivity_ViewBinding extends BaseActivity_ViewBinding {
  private FollowupRecordActivity target;

  @UiThread
  public FollowupRecordActivity_ViewBinding(FollowupRecordActivity target) {
    // When no root is given, the lookup searches the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowupRecordActivity_ViewBinding(FollowupRecordActivity target, View source) {
    // The base class binds its fields first.
    super(target, source);

    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewpagerContent = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewpagerContent'", ViewPager.class);
  }

  @Override
  public void unbind() {
    FollowupRecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw.
    this.target = null;

    target.tabLayout = null;
    target.viewpagerContent = null;

    // Base fields are cleared only after this class's own fields.
    super.unbind();
  }
}
