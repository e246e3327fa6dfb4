package com.torvitor.gardaza.component.home

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.nimlib.sdk.LocalIm
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.common.WebActivity
import com.torvitor.gardaza.component.coupon.CouponListActivity
import com.torvitor.gardaza.component.device.ControllerExplainListActivity
import com.torvitor.gardaza.component.diagnosis.DiagnosisPreInfoActivity
import com.torvitor.gardaza.component.home.dialog.QuestionVnsDialog
import com.torvitor.gardaza.component.home.dialog.QuestionnaireDialog
import com.torvitor.gardaza.component.inquiry.InquiryMessageActivity
import com.torvitor.gardaza.component.myDoctor.MessageActivity
import com.torvitor.gardaza.component.person.notice.NoticeListActivity
import com.torvitor.gardaza.component.user.LoginNewActivity2
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.support.im.NIMInitManager
import com.torvitor.gardaza.utils.UriUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.gardaza.view.MriDialog
import com.torvitor.standin.backend.BackendStandin
import com.torvitor.utils.JsonTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The start, the home feed with its notices and the app's links and push entry. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        lateinit var base: String

        @BeforeClass
        @JvmStatic
        fun backend() {
            base = "http://127.0.0.1:${BackendStandin.start(0)}/"
            System.setProperty("gardaza.api.url", base)
            System.setProperty("gardaza.pinsdev.url", base)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private var token = ""

    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            Thread.sleep(50)
        }
    }

    /** Waits until the app starts the given activity and returns the intent it started it with. */
    private fun started(cls: Class<out Activity>): Intent {
        var intent: Intent? = null
        until("${cls.simpleName} started") {
            intent = shadowOf(app).nextStartedActivity
            while (intent != null && intent!!.component?.className != cls.name) intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    private fun text(v: View): String = when {
        v.visibility != View.VISIBLE -> ""
        v is ViewGroup -> (0 until v.childCount).joinToString("") { text(v.getChildAt(it)) }
        v is TextView -> v.text.toString() + "|"
        else -> ""
    }

    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    private fun post(path: String, json: String): JsonObject {
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        if (token.isNotEmpty()) c.setRequestProperty("Authorization", token)
        c.outputStream.use { it.write(json.toByteArray()) }
        return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
    }

    /** Signs a new patient in by SMS code at the stand-in; the detail goes to UserUtils.onLogin as the login screen hands it. */
    private fun signIn() {
        val phone = "139" + (10000000 + (Math.random() * 89999999).toLong())
        post("api3/v1/common/getMessageCode", """{"telephone":"$phone"}""")
        val data = post("api3/v1/user/doLogin/patient-sms", """{"username":"$phone","vcode":"${BackendStandin.store().smsCode(phone)}"}""")
            .getAsJsonObject("data")
        token = data.get("token").asString
        UserUtils.onLogin(Robolectric.buildActivity(Activity::class.java).setup().get(), JsonTools.fromJson(data.toString(), PatientDetail::class.java))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun freshStartAsksForConsentThenShowsTheFourTabs() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val policy = Robolectric.buildActivity(PrivatePolicyActivity::class.java, started(PrivatePolicyActivity::class.java)).setup().get()
        policy.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(policy.isFinishing)
        assertTrue(SpTools.getBoolean("SERVICE_AGREE", false))

        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val pager = main.findViewById<ViewPager>(com.netease.nim.avchatkit.R.id.viewPager)
        assertEquals(4, tabs.tabCount)
        val shown = mutableListOf<String>()
        for (i in 0 until 4) {
            tabs.getTabAt(i)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(i, pager.currentItem)
            // A signed-out patient who opens the doctors' tab is asked to sign in.
            if (i == 1) started(LoginNewActivity2::class.java)
            val fragment = (main as FragmentActivity).supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:$i")!!
            assertTrue(fragment.isVisible && fragment.userVisibleHint)
            shown.add(fragment.javaClass.simpleName)
        }
        assertEquals(listOf("HomeFragment", "HomeDoctorFragment", "HealthFragment", "PersonFragment"), shown)

        // With consent saved, the next start goes straight to the tabs.
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        started(MainActivity::class.java)
    }

    @Test
    fun homeShowsTheFeedAndNoticesAreMarkedRead() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Seeded articles and the patient's own task come from the backend.
        until("the home feed") { text(main.window.decorView).let { it.contains("术后如何进行程控") && it.contains("请在本周内完成量表") } }
        // The banners of the home (type 101) show above the buttons.
        val banner = main.findViewById<ViewPager>(R.id.view_pager)
        until("the banner") { banner.visibility == View.VISIBLE && banner.adapter?.count == 2 }

        main.findViewById<View>(R.id.icon_notice).performClick()
        val notices = Robolectric.buildActivity(NoticeListActivity::class.java, started(NoticeListActivity::class.java)).setup().get()
        until("the notice list") { text(notices.window.decorView).contains("欢迎使用") }
        val dot = { notices.findViewById<View>(R.id.icon_dot).visibility }
        assertEquals(View.VISIBLE, dot())
        notices.findViewById<View>(R.id.title_right).performClick()
        until("the mark-all dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val markAll = ShadowDialog.getLatestDialog()
        markAll.findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        assertFalse(markAll.isShowing)
        until("the notices read") { dot() != View.VISIBLE }
        val unread = post("api3/v1/common/notice/getUnreadCount", """{"user_id":"${UserUtils.getUserId()}"}""")
        assertEquals(0, unread.getAsJsonObject("data").get("unread_count").asInt)
    }

    @Test
    fun pushMessagesAndLinksOpenTheirScreens() {
        // A doctor's message arrives outside the chat: its notification opens MessageActivity, which opens the chat.
        NIMInitManager.initIM(app) // as MainApplication does on a start with consent saved
        LocalIm.get().receiveText("2001", "您好")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        until("the message notification") { notifications.allNotifications.isNotEmpty() }
        val message = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(notifications.allNotifications.last().contentIntent).savedIntent).setup().get()
        assertTrue(message.isFinishing)
        val chat = started(InquiryMessageActivity::class.java)
        assertTrue(chat.getStringExtra("account")!!.startsWith("2001"))

        // A joinpins:// link from outside the app: the system hands it to MainActivity, which opens its screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("joinpins://page_to_my_coupons")).addCategory(Intent.CATEGORY_BROWSABLE)
        val reader = app.packageManager.resolveActivity(link, 0)!!.activityInfo
        assertEquals(MainActivity::class.java.name, reader.name)
        Robolectric.buildActivity(MainActivity::class.java, link.setClassName(app, reader.name)).setup()
        started(CouponListActivity::class.java)
        // A home button's native:// link (the bundled button setting).
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var button: View? = null
        until("the home buttons") { button = find(main.window.decorView, "产品指导"); button != null }
        button!!.performClick()
        started(ControllerExplainListActivity::class.java)
        // A task's link shows the VNS questionnaire's dialog; the phone turns while it shows.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        UriUtils.parseUri(home.get(), "joinpins://present_task_alert?moudle=11001&task_id=7")
        shadowOf(Looper.getMainLooper()).idle()
        home.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val task = home.get().supportFragmentManager.fragments.filterIsInstance<QuestionVnsDialog>().single()
        task.dialog!!.findViewById<View>(R.id.mNoCertainTv).performClick()
        assertTrue(started(WebActivity::class.java).getStringExtra(WebActivity.P_URL)!!.contains("vns_surgical_indications"))
    }

    @Test
    fun questionnaireAndMriLinksKeepTheirDialogsWhenThePhoneTurns() {
        signIn()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        UriUtils.parseUri(home.get(), "joinpins://present_pd_questionare_guide_alert")
        UriUtils.parseMainUri(home.get(), home.get(), "native://show_mri_impedance_note_page?data_id=5")
        shadowOf(Looper.getMainLooper()).idle()
        home.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val fragments = home.get().supportFragmentManager.fragments
        fragments.filterIsInstance<QuestionnaireDialog>().single().dialog!!.findViewById<View>(R.id.mNoCertainTv).performClick()
        assertEquals(201, started(DiagnosisPreInfoActivity::class.java).getIntExtra("module", 0))
        fragments.filterIsInstance<MriDialog>().single().requireView().findViewById<View>(R.id.toMri).performClick()
        assertTrue(started(WebActivity::class.java).getStringExtra(WebActivity.P_URL)!!.contains("/mri/"))
    }
}
