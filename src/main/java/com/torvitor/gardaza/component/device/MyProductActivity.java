/*
 * Shows the user's products in two swipeable tabs, pulse generators and external devices, each
 * backed by its own list fragment. build fills fragmentList, sets the adapter on the ViewPager2,
 * and links the TabLayout through TabLayoutMediator, which names each tab from tabNames by
 * position. The adapter reads fragmentList directly, so the page count and contents follow what
 * was put there before setAdapter.
 */
package com.torvitor.gardaza.component.device;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.base.BaseFragment;

public class MyProductActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager_content)
    ViewPager2 viewpagerContent;

    /**
     * Indexed by page position, so it needs an entry for every key in fragmentList.
     */
    private String[] tabNames = {"脉冲发生器", "体外设备"};
    /**
     * Keys are the page positions 0 and 1, and the adapter's item count is the number of entries.
     */
    SparseArray<BaseFragment> fragmentList = new SparseArray<>();
    FragmentStateAdapter fragmentStateAdapter = new FragmentStateAdapter(this) {
        @Override
        public Fragment createFragment(int position) {
            // Returns the instance stored in build rather than creating a new one.
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    };


    @Override
    protected void build() {
        setTitle("我的产品");
        // Filled before setAdapter, so getItemCount already returns 2 when the pager first asks.
        fragmentList.put(0, new PulserListFragment());
        fragmentList.put(1, new ControllerListFragment());

        viewpagerContent.setAdapter(fragmentStateAdapter);
        // Keeps off-screen pages alive instead of recreating them on each swipe; with only two
        // pages, both are kept.
        viewpagerContent.setOffscreenPageLimit(3);

        // attach comes after setAdapter because the mediator creates one tab per adapter item.
        new TabLayoutMediator(tabLayout, viewpagerContent, (tab, position) -> tab.setText(tabNames[position])).attach();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_fragment_new;
    }
}
