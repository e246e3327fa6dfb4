/*
 * Applies one coupon-list reply to the CouponListFragment that sent the request. onSuccess
 * replaces dataList after a refresh and appends to it after a load-more, switching between the
 * empty-state views and the list. onComplete ends whichever indicator the refresh flag names.
 */
package com.torvitor.gardaza.component.coupon

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.network.Callback
import com.torvitor.gardaza.R
import com.torvitor.gardaza.utils.UiUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CouponListLoadCallback(
    private val refresh: Boolean,
    private val fragment: CouponListFragment,
) : Callback<List<CouponBean>>() {
    /**
     * Relies on the fragment's view still existing when the reply arrives, since requireView
     * throws otherwise.
     */
    override fun onComplete() {
        if (refresh) {
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } else {
            fragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    override fun onSuccess(data: List<CouponBean>?) {
        // A null data value leaves the list and the views unchanged.
        data?.let {
            if (refresh) {
                // An empty refresh shows the empty-state text and image, and dataList is still
                // cleared so old items disappear.
                if (it.isEmpty()) {
                    UiUtils.show(fragment.requireView().findViewById<TextView>(R.id.show_text))
                    UiUtils.show(fragment.requireView().findViewById<ImageView>(R.id.image_nothing))
                    UiUtils.hide(fragment.requireView().findViewById<RecyclerView>(R.id.couponRecycle))
                } else {
                    UiUtils.hide(fragment.requireView().findViewById<TextView>(R.id.show_text))
                    UiUtils.show(fragment.requireView().findViewById<RecyclerView>(R.id.couponRecycle))
                    UiUtils.hide(fragment.requireView().findViewById<ImageView>(R.id.image_nothing))
                }
                fragment.dataList.clear()
                fragment.dataList.addAll(it)
                fragment.adapter.notifyDataSetChanged()
            } else {
                // Load-more runs only when items are already shown, so the list is always made
                // visible here.
                UiUtils.hide(fragment.requireView().findViewById<TextView>(R.id.show_text))
                UiUtils.show(fragment.requireView().findViewById<RecyclerView>(R.id.couponRecycle))
                UiUtils.hide(fragment.requireView().findViewById<ImageView>(R.id.image_nothing))
                // 加载更多
                if (it.isEmpty()) {
                    fragment.showToast("没有很多数据了")
                } else {
                    fragment.dataList.addAll(it)
                    fragment.adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
