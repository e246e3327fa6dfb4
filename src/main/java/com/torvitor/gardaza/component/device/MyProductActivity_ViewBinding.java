/*
 * Fills MyProductActivity's tab layout and pager fields from the layout and nulls them on unbind;
 * no listeners are set. When only the activity is given, views are looked up under the window's
 * decor view.
 */
package com.torvitor.gardaza.component.device;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity_ViewBinding;

public class MyProductActivity_ViewBinding extends BaseActivity_ViewBinding {
  private MyProductActivity target;

  public MyProductActivity_ViewBinding(MyProductActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyProductActivity_ViewBinding(MyProductActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // Must be a ViewPager2, since build sets a FragmentStateAdapter on it.
    target.viewpagerContent = Utils.findRequiredViewAsType(source, R.id.viewpager_content, "field 'viewpagerContent'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    MyProductActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewpagerContent = null;

    super.unbind();
  }
}
