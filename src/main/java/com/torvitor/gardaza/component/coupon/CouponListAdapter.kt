package com.torvitor.gardaza.component.coupon

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.torvitor.gardaza.base.BaseFragment

/**
 * A new page is built each time the pager asks for one. Page position equals the coupon status
 * passed to the fragment.
 */
class CouponListAdapter(activity: CouponListActivity) : FragmentStateAdapter(activity) {

    private val fragmentList: SparseArray<BaseFragment> = SparseArray()

    init {
        fragmentList.put(0, CouponListFragment(0))
        fragmentList.put(1, CouponListFragment(1))
        fragmentList.put(2, CouponListFragment(2))
    }

    override fun getItemCount(): Int {
        // Always 3, the number of fragments put in init.
        return fragmentList.size()
    }

    override fun createFragment(position: Int): Fragment {
        fragmentList.put(position, CouponListFragment(position))
        return fragmentList[position]
    }
}
