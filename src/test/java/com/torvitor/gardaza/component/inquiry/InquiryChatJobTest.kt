package com.torvitor.gardaza.component.inquiry

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.LocalIm
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.inquiry.order.InquiryCurrentListActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryMarkActivity
import com.torvitor.gardaza.component.inquiry.order.InquiryOrderDetailActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.im.NIMInitManager
import com.torvitor.gardaza.utils.ComponentUtils
import com.torvitor.gardaza.utils.ImUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15: a paid inquiry the doctor has taken up is listed as ongoing, its chat ends it, and the rating is stored. */
@RunWith(RobolectricTestRunner::class)
class InquiryChatJobTest {
    @Test
    fun ongoingChatEndsWithRating() {
        val host = DoctorsKit.login("13970001015")
        val id = DoctorsKit.submitInquiry()
        val api = RetrofitTools.createApi(ApiService::class.java)
        val sn = api.getOrderDetail(id).blockingFirst().data.order_sn
        BackendStandin.store().markPaid(sn)
        // the doctor's side takes the paid inquiry up: in service for a day
        val now = System.currentTimeMillis()
        BackendStandin.store().setFor("13970001015", "order",
            "{\"status\":215,\"service_status\":215,\"start_time\":$now,\"end_time\":${now + 86_400_000L}}")
        NIMInitManager.initIM(host.application) // as PrivatePolicyActivity does once the patient consents
        val doctorIm = ImUtils.setDebugSuffix(2001) // the doctor's IM account, as the app names it in this environment
        LocalIm.get().receiveText(doctorIm, "您好，请描述一下症状")

        // InquiryMainActivity's ongoing-inquiry entry
        val current = DoctorsKit.open(DoctorsKit.started(host) { ComponentUtils.openActivityOnLogin(it, InquiryCurrentListActivity::class.java) }).get()
        val rows = current.findViewById<RecyclerView>(R.id.recyclerView)
        DoctorsKit.waitFor("the ongoing inquiry") { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        DoctorsKit.waitFor("the doctor's last message") { DoctorsKit.shows(current, "您好，请描述一下症状") }
        rows.getChildAt(0).performClick()

        val chatScreen = DoctorsKit.open(DoctorsKit.nextStarted("the chat"))
        val chat = chatScreen.get()
        // titled with the doctor's name, which the IM server holds for his account
        assertEquals("王明", chat.findViewById<android.widget.TextView>(R.id.title_view).text.toString())
        val end = chat.findViewById<View>(R.id.title_right)
        DoctorsKit.waitFor("the end button usable") { end.isClickable }
        end.performClick()
        DoctorsKit.okInDialog()
        val markIntent = DoctorsKit.nextStarted("the rating")
        assertEquals(InquiryMarkActivity::class.java.name, markIntent.component!!.className)

        val mark = DoctorsKit.open(markIntent).get()
        mark.findViewById<RatingBar>(R.id.rb_rate).rating = 5f
        mark.findViewById<RatingBar>(R.id.rb_rate2).rating = 4f
        mark.findViewById<EditText>(R.id.et_opinion).setText("解答很耐心")
        mark.findViewById<View>(R.id.btn_submit).performClick()
        DoctorsKit.waitFor("the rating sent") { mark.isFinishing }
        val comment = api.getComment(ParamMap().addParam("id", id).addParam("module", 501)).blockingFirst().data
        assertEquals(5, comment.comment_score1)
        assertEquals("解答很耐心", comment.comment_note)
        // the order's detail: finished (217 服务完成, not 216 服务取消) and rated, its stars instead of 去评价
        val detail = DoctorsKit.open(DoctorsKit.started(host) { InquiryOrderDetailActivity.startActivity(it, id) }).get()
        DoctorsKit.waitFor("the finished order") { DoctorsKit.shows(detail, "服务完成") }
        assertFalse(DoctorsKit.shows(detail, "去评价"))
        assertEquals(5f, detail.findViewById<RatingBar>(R.id.rb_rate_1).rating)
        chatScreen.pause() // the patient has left the chat: the doctor's next message is notified again
    }
}
