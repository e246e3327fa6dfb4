/*
 * Binds the tab layout, view pager and fake status bar of HomeDoctorFragment by id. Unbind nulls
 * those three fields and throws if called again.
 */
package com.torvitor.gardaza.component.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.view.NoScrollViewPager;

public class HomeDoctorFragment_ViewBinding implements Unbinder {
  private HomeDoctorFragment target;

  @UiThread
  public HomeDoctorFragment_ViewBinding(HomeDoctorFragment target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewpagerContent = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewpagerContent'", NoScrollViewPager.class);
    // The status bar view is bound as a plain View with no type check, because the fragment only
    // sets its background color.
    target.fakeStatusBar = Utils.findRequiredView(source, R.id.fake_status_bar, "field 'fakeStatusBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeDoctorFragment target = this.target;
    // A null target means unbind already ran. A second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing these references keeps the fragment from holding the destroyed view hierarchy.
    target.tabLayout = null;
    target.viewpagerContent = null;
    target.fakeStatusBar = null;
  }
}
