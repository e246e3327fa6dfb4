package com.torvitor.gardaza.component.myGift

import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyGiftTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    private fun openGift(): MyGiftDetailActivity {
        val list = Shop.open(MyGiftListActivity::class.java)
        Shop.tap(Shop.shown(list, "护理包"))
        return Shop.open(MyGiftDetailActivity::class.java, Shop.started(list)!!)
    }

    /** A gift on its way shows its latest trace; confirming receipt is kept by the server. */
    @Test
    fun giftShowsLogisticsAndReceiptIsKept() {
        Shop.signIn()
        val detail = openGift()
        Shop.shown(detail, "派送中")
        Shop.shown(detail, "待收货")
        detail.findViewById<View>(R.id.confirmReceiveBt).performClick()
        Shop.ok()
        Shop.shown(detail, "已收货")
        Shop.shown(openGift(), "已收货")
    }
}
