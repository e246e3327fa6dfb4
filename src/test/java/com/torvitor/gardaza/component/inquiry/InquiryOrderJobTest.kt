package com.torvitor.gardaza.component.inquiry

import android.os.Looper
import android.view.View
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.component.pay.PayInfoActivity
import com.torvitor.gardaza.component.videoInquiry.order.InquiryRemoteCancelReasonActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** An unpaid inquiry order shows its form, goes to payment (which the stand-in leaves unpaid), and is cancelled; a reviewed one is cancelled with a reason. */
@RunWith(RobolectricTestRunner::class)
class InquiryOrderJobTest {
    @Test
    fun payShowsUnpaidThenCancel() {
        val host = DoctorsKit.login("13970001016")
        BackendStandin.store().setFor("13970001016", "profile", """{"patient_name": "林秀", "clinic_hospital": "第一医院"}""")
        val id = DoctorsKit.submitInquiry(content = "右手静止性震颤三年，近月加重")
        val detail = DoctorsKit.open(DoctorsKit.started(host) { InquiryOrderDetailActivity.startActivity(it, id) }).get()
        DoctorsKit.waitFor("the order") { DoctorsKit.shows(detail, "王明") }
        assertTrue(DoctorsKit.shows(detail, "50.00")) // the doctor's inquiry price, no discount
        assertTrue(DoctorsKit.shows(detail, "问诊类型：图文问诊")) // the service the order names, not the doctor's first

        detail.findViewById<View>(R.id.check_bill_tv).performClick() // the view its ViewBinding wires to onCheckInquiryOrder
        val form = DoctorsKit.open(DoctorsKit.nextStarted("the form detail")).get()
        DoctorsKit.waitFor("the inquiry's content") { DoctorsKit.shows(form, "右手静止性震颤三年，近月加重") }
        assertTrue(DoctorsKit.shows(form, "林秀") && DoctorsKit.shows(form, "第一医院")) // the patient's record as submitted

        detail.findViewById<View>(R.id.active_tv).performClick()
        val payIntent = DoctorsKit.nextStarted("the payment")
        assertEquals(PayInfoActivity::class.java.name, payIntent.component!!.className)
        val pay = DoctorsKit.open(payIntent).get()
        pay.findViewById<View>(R.id.ll_weixin).performClick()
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes the next tap once the main looper has run
        DoctorsKit.quietSince()
        pay.findViewById<View>(R.id.tv_pay).performClick()
        DoctorsKit.waitFor("the payment refused") { ShadowToast.getTextOfLatestToast()?.contains("未支付") == true }
        assertFalse(pay.isFinishing)

        detail.findViewById<View>(R.id.cancel_tv).performClick()
        DoctorsKit.okInDialog()
        DoctorsKit.waitFor("the cancel") { ShadowToast.getTextOfLatestToast() == "取消订单成功" }
        DoctorsKit.waitFor("the order kept as cancelled") { DoctorsKit.shows(detail, "支付取消") }
    }

    @Test
    fun cancelWithReasonSendsTheReasons() {
        val host = DoctorsKit.login("13970001017")
        val id = DoctorsKit.submitInquiry()
        // as the order detail starts it for an order under review (relation_id, module)
        val reason = DoctorsKit.open(DoctorsKit.started(host) { InquiryRemoteCancelReasonActivity.startActivity(it, id, 501) }).get()
        reason.findViewById<View>(R.id.reason_1).performClick()
        shadowOf(Looper.getMainLooper()).idle() // ButterKnife takes the next tap once the main looper has run
        reason.findViewById<View>(R.id.reason_3).performClick()
        reason.findViewById<View>(R.id.title_right).performClick()
        DoctorsKit.waitFor("the reasons sent") { reason.isFinishing }
        val order = RetrofitTools.createApi(ApiService::class.java).getOrderDetail(id).blockingFirst().data
        assertEquals("预约到线下门诊/等待时间过长", order.operation_note)
    }
}
