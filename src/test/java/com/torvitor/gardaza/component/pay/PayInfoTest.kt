package com.torvitor.gardaza.component.pay

import android.app.Activity
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.network.Ant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayInfoTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** An unpaid order goes on to WeChat's prepay, which the stand-in refuses: the page stays, nothing is paid; leaving asks first. */
    @Test
    fun unpaidOrderIsRefusedPaymentAndStays() {
        Shop.signIn()
        val sn = RetrofitTools.createApi(ApiService::class.java).createMedicineOrder(ParamMap().addParam("pres_id", 3001)).blockingFirst().data
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PayInfoActivity.startActivity(host, 3, sn, "0", 10000, "请在10:30前支付") // MedicineOrderDetailActivity's pay button
        val pay = Shop.open(PayInfoActivity::class.java, Shop.started(host)!!)
        Shop.shown(pay, "处方购药")
        // Toasts are throttled across all Ants (and tests); open the throttle so the refusal shows.
        Ant::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(null, 0)
        pay.findViewById<android.view.View>(R.id.tv_pay).performClick()
        Shop.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "未支付：支付服务不可用" }
        assertFalse(pay.isFinishing)
        // back asks; each button says what it does: OK stays to pay, cancel leaves
        pay.onBackPressed()
        val prompt = ShadowDialog.getLatestDialog()
        val ok = prompt.findViewById<TextView>(com.torvitor.base_common.R.id.btn_ok)
        assertEquals("Continue paying", ok.text.toString())
        ok.performClick()
        assertFalse(pay.isFinishing)
        pay.onBackPressed()
        val leave = ShadowDialog.getLatestDialog().findViewById<TextView>(com.torvitor.base_common.R.id.btn_cancel)
        assertEquals("Leave", leave.text.toString())
        leave.performClick()
        assertTrue(pay.isFinishing)
    }
}
