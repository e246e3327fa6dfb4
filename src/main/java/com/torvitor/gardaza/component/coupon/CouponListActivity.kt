/*
 * Shows the coupon screen: three tabs over a ViewPager2 whose pages come from CouponListAdapter,
 * each page listing coupons of one status. build() may first stop for a login check, then sets the
 * title, a help icon on the right that opens a web page, and finally wires the tabs.
 */
package com.torvitor.gardaza.component.coupon

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torvitor.gardaza.R
import com.torvitor.gardaza.base.BaseActivity
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.utils.ComponentUtils

class CouponListActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_list
    }

    private val couponListAdapter = CouponListAdapter(this)
    override fun build() {
        // If the launching data URI has should_check_login equal to 1 and
        // ComponentUtils.checkNotLogin returns true, build returns before the title and tabs are
        // set up.
        intent?.data?.getQueryParameter("should_check_login")?.let {
            if (it.toInt() == 1) {
                if (ComponentUtils.checkNotLogin(this)) {
                    return
                }
            }
        }
        setTitle("优惠券")
        titleRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_doubt, 0)
        setTitleRight {
            WebActivity.start(
                context,
                """https://static.example/html/service_instroduce/coupons_rules.html""",
                "优惠券说明书"
            )
        }
        initTab()
    }

    private fun initTab() {
        // Swiping is turned off, so pages change only by tapping tabs. The adapter is set before
        // the mediator attaches because TabLayoutMediator needs an adapter to create its tabs.
        findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.viewPager).adapter = couponListAdapter
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout), findViewById<ViewPager2>(R.id.viewPager)) { tab, position ->

            // To set the TabLayout items like tab1, tab2, tab3
            tab.text = getTabTitle(position)
        }.attach()
    }

    /**
     * Positions 0, 1 and 2 match the status each CouponListAdapter page is built with. Any other
     * position gets a null title.
     */
    private fun getTabTitle(position: Int): String? {
        return when (position) {
            0 -> "未使用"
            1 -> "已使用"
            2 -> "已过期/失效"
            else -> null
        }
    }


}
