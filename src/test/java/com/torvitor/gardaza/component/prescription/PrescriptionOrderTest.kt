package com.torvitor.gardaza.component.prescription

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.Shop
import com.torvitor.gardaza.component.medicine.MedicineOrderConfirmActivity
import com.torvitor.gardaza.component.medicine.MedicineOrderDetailActivity
import com.torvitor.gardaza.component.person.address.AddressDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrescriptionOrderTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() = Shop.backend()
    }

    /** Taps until the screen has loaded what the tap reads (before, the tap throws or does nothing). */
    private fun tapUntilStarted(screen: android.app.Activity, id: Int): Intent {
        var next: Intent? = null
        Shop.waitFor("a screen started from ${screen.javaClass.simpleName}") {
            runCatching { screen.findViewById<View>(id).performClick() }
            next = Shop.started(screen)
            next != null
        }
        return next!!
    }

    /**
     * Prescription record -> detail -> order confirmation (the coupon preselected and shown, a new
     * address on the way, then the preselected coupon left out in the coupon list) -> the order, unpaid (no 支付时间, no refund sentence) -> cancelled (without a
     * coupon, none is said to be returned).
     */
    @Test
    fun prescriptionIsOrderedAndTheOrderCancelled() {
        Shop.signIn()
        val record = Shop.open(PrescriptionRecordActivity::class.java)
        Shop.tap(Shop.shown(record, "已审核"))
        val detail = Shop.open(PrescriptionDetailActivity::class.java, Shop.started(record)!!)
        val toConfirm = tapUntilStarted(detail, R.id.buy_set_button)
        assertEquals(3001L, toConfirm.getLongExtra("com.gardaza.presId", 0))

        val confirmController = Robolectric.buildActivity(MedicineOrderConfirmActivity::class.java, toConfirm).setup()
        val confirm = confirmController.get()
        Shop.shown(confirm, "0.25g*40片")
        Shop.waitFor("the medicine coupon (read with its dates) preselected") {
            confirm.findViewById<TextView>(R.id.textWord).currentTextColor == confirm.resources.getColor(R.color.C_FF8201)
        }
        // and shown with the total it leaves, as a chosen card (满50减5)
        assertEquals("- 5.00 元", confirm.findViewById<TextView>(R.id.textWord).text.toString())
        assertEquals("95.00", confirm.findViewById<TextView>(R.id.total_price_tv).text.toString())
        val toAddress = tapUntilStarted(confirm, R.id.no_patient_transport_ll)
        val address = Shop.open(AddressDetailActivity::class.java, toAddress)
        address.findViewById<EditText>(R.id.name_et).setText("李四")
        address.findViewById<EditText>(R.id.tel_et).setText("13900000000")
        address.findViewById<EditText>(R.id.address_et).setText("南京路2号")
        address.findViewById<View>(R.id.province_et).performClick()
        Shop.tapInPopup("选择省份/地区", "上海市")
        Shop.tapInPopup("选择城市", "上海市")
        Shop.tapInPopup("选择区/县", "黄浦区")
        address.findViewById<View>(R.id.button).performClick()
        var back: Intent? = null
        Shop.waitFor("the confirmation with the address") { back = Shop.started(address); back != null }
        confirm.findViewById<TextView>(R.id.textWord).setTextColor(0)
        confirmController.newIntent(back)
        Shop.shown(confirm, "上海市上海市黄浦区南京路2号")
        // the confirmation loads again with the address and preselects the coupon again
        Shop.waitFor("the coupon preselected again") {
            confirm.findViewById<TextView>(R.id.textWord).currentTextColor == confirm.resources.getColor(R.color.C_FF8201)
        }
        confirm.findViewById<View>(R.id.userCard).performClick()
        Shop.tapInPopup("满50减5", "购药优惠券") // the chosen card, tapped again, is chosen no more
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.button).performClick()
        Shop.shown(confirm, "1张可用")

        confirm.findViewById<View>(R.id.commit_order_tv).performClick()
        var toOrder: Intent? = null
        Shop.waitFor("the order") { toOrder = Shop.started(confirm); toOrder != null }
        val order = Shop.open(MedicineOrderDetailActivity::class.java, toOrder!!)
        Shop.shown(order, "待支付")
        Shop.shown(order, "上海市上海市黄浦区南京路2号") // the receiver is the chosen address
        Shop.shown(order, "患者 男 60岁") // the drug user is the prescription's patient
        Shop.shown(order, "帕金森病")
        // unpaid: no pay time, no refund sentence
        assertNull(Shop.find(order.window.decorView) { it is TextView && (it.text.toString() == "支付时间" || "办理退款" in it.text) })
        Shop.tap(Shop.shown(order, "取消订单"))
        Shop.ok()
        Shop.shown(order, "已取消")
        // no coupon was used, so none is said to be returned
        assertNull(Shop.find(order.window.decorView) { it is TextView && "已退回" in it.text })
    }

    /** Offline, the detail never loads: its order button says so, and the page stays. */
    @Test
    fun orderButtonBeforeTheDetailLoadsSaysSo() {
        Shop.signIn()
        val record = Shop.open(PrescriptionRecordActivity::class.java)
        Shop.tap(Shop.shown(record, "已审核"))
        val toDetail = Shop.started(record)!!
        val network = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        shadowOf(network).setActiveNetworkInfo(null)
        val detail = Shop.open(PrescriptionDetailActivity::class.java, toDetail)
        Shop.tap(detail.findViewById(R.id.buy_set_button))
        assertEquals("数据获取失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(Shop.started(detail))
        assertFalse(detail.isFinishing)
    }
}
