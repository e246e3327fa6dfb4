package com.torvitor.gardaza.component.medicine

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MedicineEvaluateTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /**
     * The prescription order's end: the order made with the medicine coupon, unpaid, names its 优惠方式 under 查看更多;
     * it shows its discount and coupon, paid and shipped it reads 已发货 with its pay time, it is received (确认收货),
     * its 评价 entry opens the rating form, both scores are needed, and the sent rating reads back on the order.
     */
    @Test
    fun shippedOrderIsReceivedAndRated() {
        val me = Shop.signIn()
        val orderSn = RetrofitTools.createApi(ApiService::class.java)
            .createMedicineOrder(ParamMap().addParam("pres_id", 3001).addParam("patient_id", me.patientId).addParam("patient_coupon_id", 902)
                .addParam("goods_amount", 9000).addParam("express_fee", 1000).addParam("order_amount", 9500)).blockingFirst().data
        val unpaid = Shop.open(MedicineOrderDetailActivity::class.java, Intent().putExtra("com.gardaza.orderSn", orderSn))
        // a person taps once the loading dialog of its two loads (create and resume) has closed; an unpaid order's load folds 查看更多 again
        Shop.waitFor("the order's loads") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == false }
        Shop.tap(Shop.shown(unpaid, "查看更多"))
        Shop.shown(unpaid, "优惠方式")
        // the pharmacy's side marks it paid and ships it (README: order_state, pay_type, pay_time and express_status)
        val paid = System.currentTimeMillis()
        BackendStandin.store().setFor(SpTools.getString("KEY_LOGIN_NAME"), "medicine_order", """{"order_state":204,"pay_type":101,"pay_time":$paid,"express_status":102}""")
        val order = Shop.open(MedicineOrderDetailActivity::class.java, Intent().putExtra("com.gardaza.orderSn", orderSn))
        Shop.shown(order, "已发货")
        Shop.shown(order, "-5.00 元")
        assertEquals(DateFormatUtils.formatStandard(paid), order.findViewById<TextView>(R.id.pay_time_tv).text.toString())
        Shop.tap(Shop.shown(order, "查看更多"))
        Shop.shown(order, "购药优惠券，满50.00减5.00")
        Shop.tap(Shop.shown(order, "确认收货"))
        Shop.ok()
        Shop.shown(order, "已完成")
        Shop.tap(Shop.shown(order, "去评价"))
        val rate = Shop.open(MedicineEvaluateActivity::class.java, Shop.started(order)!!)
        val submit = rate.findViewById<View>(R.id.button)
        rate.findViewById<RatingBar>(R.id.rb_effect_rate).rating = 5f
        submit.performClick()
        assertEquals("还有未评分项", ShadowToast.getTextOfLatestToast())
        assertFalse(rate.isFinishing)
        rate.findViewById<RatingBar>(R.id.rb_smooth_rate).rating = 4f
        submit.performClick()
        Shop.waitFor("the comment to be sent") { rate.isFinishing }
        Shop.waitFor("the rating on the order") { order.findViewById<View>(R.id.evaluate_ll).visibility == View.VISIBLE }
        assertEquals(4f, order.findViewById<RatingBar>(R.id.rb_rate2).rating)
    }
}
