package com.torvitor.gardaza.component.evaluation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity

/**
 * The scores of a finished evaluation (record_id), one EvaluateScoreFragment tab per part: the
 * video score (type 0), the motor (type 1) and the non-motor (type 2) daily-life scores.
 */
class EvaluateScoreTabActivity : BaseActivity() {

    private val tabNames = arrayOf("视频评估", "运动症状", "非运动症状")

    override fun getLayoutId() = R.layout.activity_tab_fragment

    override fun build() {
        setTitle("评估评分")
        val recordId = intent.getIntExtra("record_id", 0)
        val viewPager = findViewById<ViewPager>(R.id.viewpager_content)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = EvaluateScoreFragment(position, recordId)

            override fun getCount() = tabNames.size

            override fun getPageTitle(position: Int) = tabNames[position]
        }
        viewPager.offscreenPageLimit = tabNames.size
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
    }
}
