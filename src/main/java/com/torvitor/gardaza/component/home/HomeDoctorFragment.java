/*
 * Home tab that switches between two pages, a contacts list and a followed-doctors list, using a
 * TabLayout tied to a NoScrollViewPager. The page to show comes from the launching intent's
 * segment_index query parameter, both when the view is built and when the main activity receives a
 * new intent. Registering with the event bus lets an AddDoctorEvent switch to the doctor list, the
 * same as openDoctorList does.
 */
package com.torvitor.gardaza.component.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseFragment;
import com.torvitor.gardaza.component.myDoctor.ContactsFragment;
import com.torvitor.gardaza.component.myDoctor.MyDoctorFragment;
import com.torvitor.gardaza.component.myDoctor.business.AddDoctorEvent;
import com.torvitor.gardaza.utils.ThirdPartyUtils;
import com.torvitor.gardaza.view.NoScrollViewPager;

import org.greenrobot.eventbus.Subscribe;

public class HomeDoctorFragment extends BaseFragment {
    @BindView(R.id.fake_status_bar)
    View fakeStatusBar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager_content)
    NoScrollViewPager viewpagerContent;
    /**
     * Records the page fragments as getItem creates them. Slots stay null until the pager asks for
     * that position.
     */
    Fragment[] fragments = new Fragment[2];
    FragmentPagerAdapter adapter;
    /**
     * Gives both the page count and the tab titles, so the pager has exactly two pages.
     */
    private  String[] tabNames = {"问诊列表", "我关注的医生"};
    /**
     * Defaults to the first page. Only an intent with a parsable segment_index changes it.
     */
    private int initViewPagerItemPosition = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_doctor;
    }

    @Override
    protected void build() {
        // The intent is parsed first so that setCurrentItem below can use the requested page.
        parseIntent(getActivity().getIntent());
        fakeStatusBar.setBackgroundColor(getResources().getColor(R.color.C_ffffff));
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return fragments[position] = new ContactsFragment();
                    case 1:
                        return fragments[position] = new MyDoctorFragment();
                    default:
                        // Unreachable while getCount returns 2. It only returns an empty
                        // placeholder.
                        return new Fragment();
                }
            }

            @Override
            public int getCount() {
                return tabNames.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        };
        viewpagerContent.setScroll(false);
        viewpagerContent.setAdapter(adapter);
        viewpagerContent.setCurrentItem(initViewPagerItemPosition);
        // Tabs are linked after the adapter is set, so their titles come from getPageTitle.
        tabLayout.setupWithViewPager(viewpagerContent);
        // Registers for event bus delivery, which is what makes the @Subscribe method addDoctor
        // receive events.
        ThirdPartyUtils.registerEvent(this);
    }

    public void onMainActivityNewIntent(Intent intent) {
        parseIntent(intent);
        // Uses the position from the new intent. If that intent has no valid index, the previously
        // parsed position is reused.
        viewpagerContent.setCurrentItem(initViewPagerItemPosition);
    }

    private void parseIntent(Intent intent) {
        Uri intentData = intent.getData();
        if (intentData != null && null != intentData.getQueryParameter("segment_index")) {
            try {
                // For example, a data URI with segment_index=1 selects the followed-doctors page.
                // A non-numeric value is ignored and the previous position is kept.
                initViewPagerItemPosition = Integer.parseInt(intentData.getQueryParameter("segment_index"));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * 添加其他医生后，跳转医生列表界面
     */
    @Subscribe
    public void addDoctor(AddDoctorEvent addDoctorEvent) {
        // Index 1 is the MyDoctorFragment page.
        viewpagerContent.setCurrentItem(1);
    }

    public void openDoctorList(){
        // Switches to the same page as addDoctor, but it can be called directly.
        viewpagerContent.setCurrentItem(1);
    }
}
