package com.torvitor.gardaza.component.coupon

import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** J21: the unused tab lists the patient's inquiry coupon; "use" opens the inquiry screen. */
    @Test
    fun unusedInquiryCouponOpensTheInquiryScreen() {
        Shop.signIn()
        val coupons = Shop.open(CouponListActivity::class.java)
        Shop.shown(coupons, "未使用")
        Shop.shown(coupons, "问诊优惠券")
        Shop.tap(coupons.findViewById(R.id.use_card))
        assertEquals(InquiryMainActivity::class.java.name, Shop.started(coupons)!!.component!!.className)
    }
}
