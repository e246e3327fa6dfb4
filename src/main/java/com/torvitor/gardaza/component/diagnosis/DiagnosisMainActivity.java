/*
 * Shows the self-evaluation screen as a two-tab pager: the first tab lists scales to choose from,
 * and the second shows past self-evaluation records. A fragment pager adapter creates each page's
 * fragment on demand, and the tab layout takes its tabs and titles from that adapter.
 */
package com.torvitor.gardaza.component.diagnosis;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;
import com.torvitor.gardaza.component.user.business.PatientDetail;

public class DiagnosisMainActivity extends BaseActivity {


    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager_content)
    ViewPager viewpagerContent;
    PatientDetail detail;
    @BindView(R.id.prompt_message)
    TextView promptMessage;

    /**
     * The number of tabs comes from this array's length, so each title added here also needs a
     * matching case in getItem.
     */
    private String[] tabNames = {"量表", "自评记录"};

    @Override
    protected void build() {
        setTitle("自评量表");
        PagerAdapter adapter;

        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new DiagnosisTypeSelectFragment();
                    case 1:
                        return new RecordQuestionnaireFragment();
                    // Any position without a case gets an empty Fragment instead of null.
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getCount() {
                return tabNames.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabNames[position];
            }
        };
        viewpagerContent.setAdapter(adapter);
        viewpagerContent.setOffscreenPageLimit(3);
        // This runs after setAdapter, so the tabs are built from the adapter's page count and
        // titles.
        tabLayout.setupWithViewPager(viewpagerContent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_fragment_line;
    }

}
