package com.torvitor.gardaza.component.coupon

import com.google.android.material.tabs.TabLayout
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.inquiry.InquiryMainActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CouponListTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** The names of the coupons that the screen's tab of the status lists, once it has loaded them. */
    private fun listed(coupons: CouponListActivity, status: Int): List<String> {
        var tab: CouponListFragment? = null
        Shop.waitFor("the coupons of tab $status") {
            tab = coupons.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>().firstOrNull { it.status == status }
            tab?.dataList?.isNotEmpty() == true
        }
        return tab!!.dataList.map { it.name }
    }

    /**
     * The unused tab lists the patient's inquiry coupon; "use" opens the inquiry screen. The medicine coupon that
     * an order takes is under the used tab, and back under the unused one once the unpaid order is cancelled.
     */
    @Test
    fun unusedInquiryCouponOpensTheInquiryScreen() {
        Shop.signIn()
        val api = RetrofitTools.createApi(ApiService::class.java)
        val sn = api.createMedicineOrder(ParamMap().addParam("pres_id", 3001).addParam("patient_coupon_id", 902)
            .addParam("goods_amount", 9000).addParam("express_fee", 1000).addParam("order_amount", 9500)).blockingFirst().data
        val coupons = Shop.open(CouponListActivity::class.java)
        Shop.shown(coupons, "未使用")
        Shop.shown(coupons, "问诊优惠券")
        assertEquals(listOf("问诊优惠券"), listed(coupons, 0))
        Shop.tap(coupons.findViewById(R.id.use_card))
        assertEquals(InquiryMainActivity::class.java.name, Shop.started(coupons)!!.component!!.className)
        coupons.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals(listOf("购药优惠券"), listed(coupons, 1))
        api.cancelMedicineOrder(ParamMap().addParam("order_sn", sn)).blockingFirst()
        assertEquals(listOf("问诊优惠券", "购药优惠券"), listed(Shop.open(CouponListActivity::class.java), 0))
    }

    /** The tabs come back, each with its coupons, when the system recreates the screen (the phone turns). */
    @Test
    fun tabsComeBackWhenThePhoneTurns() {
        Shop.signIn()
        val coupons = Robolectric.buildActivity(CouponListActivity::class.java).setup()
        Shop.shown(coupons.get(), "问诊优惠券")
        coupons.recreate()
        assertEquals(listOf("问诊优惠券", "购药优惠券"), listed(coupons.get(), 0))
    }
}
