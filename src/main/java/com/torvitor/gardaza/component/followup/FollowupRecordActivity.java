/*
 * Hosts two tabs, finished and unfinished follow-ups, each backed by its own list fragment in a
 * ViewPager linked to a TabLayout. loadData fetches the user's summary counts and writes them into
 * the tab titles. It runs once from build, and again whenever either fragment reloads, because
 * each fragment calls it. tabNames is the shared title store: the pager adapter reads it, and
 * showFollowInfo overwrites it.
 */
package com.torvitor.gardaza.component.followup;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.network.Callback;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.followup.business.SummaryCount;
import com.torvitor.gardaza.support.http.ParamMap;

public class FollowupRecordActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager_content)
    ViewPager viewpagerContent;
    /**
     * Titles returned by getPageTitle; showFollowInfo replaces them with versions that include
     * counts.
     */
    private String[] tabNames = new String[]{"已完成", "未完成"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_fragment;
    }

    @Override
    protected void build() {
        setTitle("随访记录");

        // 创建 TabLayout 的 Fragment
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            // 创建 Fragment，这里根据position来指定哪个页面由哪个 Fragment 来实现
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the finished list and position 1 the unfinished one.
                switch (position) {
                    case 0:
                        return new FollowupListFragment();
                    case 1:
                        return new FollowupOngoListFragment();
                    default:
                        return new Fragment();
                }
            }

            // 页数
            @Override
            public int getCount() {
                // Two pages, one for each title.
                return tabNames.length;
            }

            // page 对应的 title
            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        };

        // 设置 ViewPager
        viewpagerContent.setAdapter(adapter);
        // A limit of 3 exceeds the two pages, so both fragments stay alive and switching tabs does
        // not rebuild them.
        viewpagerContent.setOffscreenPageLimit(3);

        // TabLayout 和 ViewPager 绑定在一起
        tabLayout.setupWithViewPager(viewpagerContent);
        loadData();
    }

    public void loadData() {
        ParamMap paramMap = newParam()
                .addParam("patient_id", userId);
        ant.run(apiService.getFollowupSummaryCount(paramMap), new Callback<SummaryCount>() {
            @Override
            public void onSuccess(SummaryCount result) {
                showFollowInfo(result);
            }
        });
    }


    private void showFollowInfo(SummaryCount result){
        //tab字体颜色
        tabLayout.setTabTextColors(getResources().getColor(R.color.C_212121),
                getResources().getColor(R.color.C_1A75D2));
        // For example, a finish_count of 5 gives "已完成（5）".
        tabNames[0] = "已完成（" + result.finish_count+ "）";
        tabNames[1] = "未完成（" + result.ongo_count+ "）";
        // getTabAt returns null when no tab exists at that index, so each title is set only if its
        // tab exists.
        TabLayout.Tab tabAt = tabLayout.getTabAt(0);
        if (tabAt != null) {
            tabAt.setText(tabNames[0]);
        }
        TabLayout.Tab tabAt2 = tabLayout.getTabAt(1);
        if (tabAt2 != null) {
            tabAt2.setText(tabNames[1]);
        }

    }

    public static void startActivity(Context context, String conversationId) {
        Intent intent = new Intent(context, FollowupRecordActivity.class);
        context.startActivity(intent);
    }
}
