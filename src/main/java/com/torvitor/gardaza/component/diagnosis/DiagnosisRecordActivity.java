/*
 * Shows assessment records as two swipeable tabs, diary records and questionnaire records, in a
 * ViewPager whose tab titles come from tabNames. An intent flag can open the questionnaire tab
 * directly.
 */
package com.torvitor.gardaza.component.diagnosis;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.torvitor.gardaza.R;
import com.torvitor.gardaza.base.BaseActivity;

//评估记录
public class DiagnosisRecordActivity extends BaseActivity {

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager_content)
    ViewPager viewpagerContent;
    /**
     * Tab titles; their count sets the page count, so adding a tab needs a matching case in
     * getItem.
     */
    private String[] tabNames = {"疾病日记", "自评量表"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_fragment_line;
    }

    @Override
    protected void build() {
        setTitle("评估记录");
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the diary list and 1 the questionnaire list; the default empty
                // Fragment is never reached while getCount returns 2.
                switch (position) {
                    case 0:
                        return new RecordDiaryFragment();
                    case 1:
                        return new RecordQuestionnaireFragment();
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
        // A limit of 3 exceeds the two pages, so both fragments stay alive when switching tabs.
        viewpagerContent.setOffscreenPageLimit(3);
        // When this flag is true the pager starts on the questionnaire tab at index 1; absent, it
        // defaults to false and the diary tab shows.
        if (getIntent().getBooleanExtra("form_diagnosis_to_record", false)) {
            viewpagerContent.setCurrentItem(1);
        }
        // Linking after setCurrentItem lets the tab strip pick up the already selected page and
        // the adapter's titles.
        tabLayout.setupWithViewPager(viewpagerContent);
    }


}
