/*
 * Supplies a ViewPager with one page per banner in bannerList. Each page is an ImageView built
 * when the pager asks for it, and it loads the banner's rounded image with a default placeholder.
 * Tapping a page logs the banner's position counting from one, then opens its href_url through the
 * fragment's activity.
 */
package com.torvitor.gardaza.component.home.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.home.HomeFragment
import com.torvitor.gardaza.component.home.business.BannerBean
import com.torvitor.gardaza.support.SensorData
import com.torvitor.gardaza.utils.ImageUtils
import com.torvitor.gardaza.utils.UriUtils

class HomeBannerAdapter constructor(val fragment: HomeFragment, val bannerList: List<BannerBean>) : PagerAdapter() {

    override fun getCount(): Int {
        return bannerList.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view == any
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(fragment.context)
        imageView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        ImageUtils.displayRound15(imageView, bannerList[position].img_url, R.mipmap.icon_default)
        imageView.setOnClickListener {
            // Positions are reported counting from one, so the first banner is sent as "1". A null
            // user id falls back to an empty string.
            SensorData.SensorCustomEventBanner("HomeBannerEvent", SpTools.getString("KEY_USER_ID") ?: "", (position + 1).toString())
            UriUtils.parseUri(fragment.activity, bannerList[position].href_url)
        }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        // The cast holds because instantiateItem returns the same ImageView it added.
        container.removeView(any as View)
    }
}
