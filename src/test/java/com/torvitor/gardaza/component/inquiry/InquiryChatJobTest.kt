package com.torvitor.gardaza.component.inquiry

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.netease.nimlib.sdk.LocalIm
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.DoctorsKit
import com.torvitor.gardaza.component.Shop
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A paid inquiry the doctor has taken up is listed as ongoing, its chat ends it, and the rating is stored; a second one with the same doctor opens in service. */
@RunWith(RobolectricTestRunner::class)
class InquiryChatJobTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone (the bubble's width)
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
        // the patient's long message: its bubble lies whole on the screen, left of the avatar
        val said = "李医生您好，我下午四点后右手抖得厉害，晚饭后的药要不要调整？"
        (Shop.find(chat.window.decorView) { it is EditText && it.hint == "请输入消息" } as EditText).setText(said)
        Shop.tap(Shop.shown(chat, "发送"))
        val bubble = Shop.shown(chat, said)
        val at = IntArray(2).also { bubble.getLocationOnScreen(it) }
        assertTrue("bubble at ${at[0]}", at[0] >= 0 && at[0] + bubble.width <= chat.window.decorView.width)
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
        // a second inquiry with the same doctor, taken up: its chat is in service (the end button usable), not the first one finished
        val second = DoctorsKit.submitInquiry()
        BackendStandin.store().markPaid(api.getOrderDetail(second).blockingFirst().data.order_sn)
        BackendStandin.store().setFor("13970001015", "order",
            "{\"status\":215,\"service_status\":215,\"start_time\":$now,\"end_time\":${now + 86_400_000L}}")
        val again = DoctorsKit.open(DoctorsKit.started(host) { InquiryMessageActivity.start(it, 2001) }).get()
        DoctorsKit.waitFor("the second inquiry in service") { again.findViewById<View>(R.id.title_right).isClickable }
        chatScreen.pause() // the patient has left the chat: the doctor's next message is notified again
    }
}
