package com.torvitor.pinscomponentremoteprogram.section.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The remote orders: the home's order list shows the patient's remote order, and its detail shows
 * the doctor and the order number the backend stand-in gave it, and its form (查看问诊单) the
 * assistant's note; once paid and under review, it is cancelled with a reason and its detail shows
 * it cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteOrdersTest {
    @Test
    fun theOrderListOpensTheOrderDetail() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.setUp()
        val patient = RemoteTestSupport.signIn(host, "13800000053")
        RemoteTestSupport.post("api3/v1/appointment/submitAppointment", """{"patient_id":"${patient.patient_id}","doctor_id":2001,"content":"tremor"}""", SpTools.getString("KEY_AUTHORIZATION"))
        RemoteModuleUtils.toRemoteModule(host)
        RemoteTestSupport.started()

        val list = Robolectric.buildActivity(RemoteOrderListActivity::class.java,
            Intent(host, RemoteOrderListActivity::class.java).putExtra("ONLYREMOTE", 1)).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        RemoteTestSupport.await("orders") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals("王明", rows.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        rows.getChildAt(0).findViewById<View>(R.id.constraintLayout).performClick()

        val detail = Robolectric.buildActivity(RemoteModuleOrderDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val number = detail.findViewById<TextView>(R.id.tv_order_number)
        RemoteTestSupport.await("detail") { number.text.startsWith("SN") }
        assertEquals("王明", detail.findViewById<TextView>(R.id.tv_doctor_name).text.toString())

        // the assistant's note on the form shows under 查看问诊单
        BackendStandin.store().setFor("13800000053", "order", """{"assistant_ext":"请空腹前来"}""")
        detail.findViewById<View>(R.id.check_bill).performClick()
        val form = Robolectric.buildActivity(RemoteModuleFormDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val note = form.findViewById<TextView>(R.id.assistant_edit)
        RemoteTestSupport.await("the form") { note.text == "请空腹前来" }

        // paid and under the doctor's review, the patient cancels it with a reason
        BackendStandin.store().setFor("13800000053", "order", """{"status":204,"service_status":211}""")
        val reviewed = Robolectric.buildActivity(RemoteModuleOrderDetailActivity::class.java, detail.intent).setup().get()
        val status = reviewed.findViewById<TextView>(R.id.tv_status)
        RemoteTestSupport.await("under review") { status.text == "待审核" }
        reviewed.findViewById<View>(R.id.tv_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        val reason = Robolectric.buildActivity(RemoteModuleCancelReasonActivity::class.java, shadowOf(reviewed).nextStartedActivity).setup().get()
        reason.findViewById<View>(R.id.mTitleRightTv).performClick() // no reason chosen yet
        assertEquals("Cancel reason cannot be empty", ShadowDialog.getLatestDialog().findViewById<TextView>(com.torvitor.base_common.R.id.content).text.toString())
        ShadowDialog.getLatestDialog().dismiss()
        reason.findViewById<View>(R.id.reason_1).performClick()
        assertEquals("时间冲突", reason.findViewById<TextView>(R.id.reason_1).text.toString())
        reason.findViewById<View>(R.id.mTitleRightTv).performClick()
        RemoteTestSupport.await("the cancel answered") { reason.isFinishing }
        val cancelled = Robolectric.buildActivity(RemoteModuleOrderDetailActivity::class.java, detail.intent).setup().get()
        RemoteTestSupport.await("cancelled") { cancelled.findViewById<TextView>(R.id.tv_status).text == "审核取消" }
        assertEquals("时间冲突", cancelled.findViewById<TextView>(R.id.tv_chief_complaint).text.toString())
    }
}
