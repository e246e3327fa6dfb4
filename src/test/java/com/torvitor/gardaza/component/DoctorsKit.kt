package com.torvitor.gardaza.component

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import android.view.View
import com.torvitor.gardaza.component.myDoctor.DoctorInfoNewActivity
import com.torvitor.gardaza.network.ApiService
import com.torvitor.network.Ant
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.UserUtils
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.SupportFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Test kit of the doctors and inquiry screens: the backend stand-in, a signed-in patient, and waiting. */
object DoctorsKit {

    /** Starts the backend stand-in (once) and points the app's API clients at it. */
    fun backend(): String = Account.backend()

    /** Lets the next server message show: Ant shows one toast per 3 s, app-wide, and an earlier test may have just shown one. */
    fun quietSince() {
        ReflectionHelpers.setStaticField(Ant::class.java, "lastTime", 0L)
    }

    /** Signs a patient in through the app's own SMS login calls and UserUtils.onLogin, as LoginVerifyActivity does. */
    fun login(phone: String = "13970001008"): Activity {
        backend()
        quietSince()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Account.login(host, phone) // reopens ButterKnife's click guard too
        waitFor("the app's keys (onLogin fetches them)") { RemoteSettingUtils.getHolder().agoraAppId.isNotEmpty() }
        return host
    }

    /** Lets the main looper run on (50 ms steps) with short real sleeps until the condition holds or 30 s pass. */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what (last toast: "
                + ShadowToast.getTextOfLatestToast() + "; dialog: " + dialogText() + ")")
            Thread.sleep(50)
        }
    }

    /** The intent that the caller's code starts from the host: what [act] starts next. */
    fun started(host: Activity, act: (Activity) -> Unit): Intent {
        act(host)
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?: throw AssertionError("nothing was started")
    }

    /** The doctor's page, opened as its callers open it, once the doctor's info has come. */
    fun doctorPage(host: Activity, doctorId: Int = 2001): DoctorInfoNewActivity {
        val page = open(started(host) { DoctorInfoNewActivity.startActivity(it, doctorId) }).get() as DoctorInfoNewActivity
        waitFor("the doctor's info") { page.isdoctorInfoBeanInitiazled() }
        return page
    }

    /** What a tap on one of the doctor's services (mGraphicLl, mVideoLl) starts: the inquiry flow's first screen. */
    fun inquiryIntent(host: Activity, service: Int): Intent {
        val page = doctorPage(host)
        return started(page) { it.findViewById<View>(service).performClick() }
    }

    /** The inquiry flow's screen for another fragment, with the extras its first screen was given. */
    fun withFragment(intent: Intent, fragment: Class<*>): Intent = Intent(intent).putExtra("P_FRAGMENT", fragment)

    private fun dialogText(): String? {
        val d = ShadowDialog.getLatestDialog() ?: return null
        val found = ArrayList<View>()
        d.window?.decorView?.let { v -> (v as? android.view.ViewGroup)?.let { collect(it, found) } }
        return found.joinToString(" | ") { (it as android.widget.TextView).text }
    }

    private fun collect(g: android.view.ViewGroup, out: MutableList<View>) {
        for (i in 0 until g.childCount) g.getChildAt(i).let { if (it is android.widget.TextView) out.add(it) else if (it is android.view.ViewGroup) collect(it, out) }
    }

    /** Taps the latest dialog's OK button, as the patient would. */
    fun okInDialog() {
        // the shown dialog that has an OK button (a loading dialog may have opened after it)
        var ok: View? = null
        waitFor("a dialog with an OK button") {
            ok = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(com.torvitor.base_common.R.id.btn_ok) != null }
                ?.findViewById(com.torvitor.base_common.R.id.btn_ok)
            ok != null
        }
        ok!!.performClick()
    }

    /** The next activity that the app has started, once one is; with [cls], the next of that class (others started before it are passed over). */
    fun nextStarted(what: String, cls: Class<*>? = null): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitFor(what) {
            while (found == null && app.peekNextStartedActivity() != null) {
                val next = app.nextStartedActivity
                if (cls == null || next.component?.className == cls.name) found = next
            }
            found != null
        }
        return found!!
    }

    /** The patient has granted the app camera, microphone and storage, as the call and scanner screens ask. */
    fun grantMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES,
            android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The patient's profile made complete through the app's own setPatientDetail, as the profile editors save it. */
    fun completeProfile() {
        RetrofitTools.createApi(ApiService::class.java).setPatientDetail(ParamMap()
            .addParam("patient_id", UserUtils.getUserId()).addParam("patient_name", "张三").addParam("patient_sex", "男")
            .addParam("patient_birthday", "1970-01-01").addParam("patient_idtype", 1).addParam("patient_idcardnum", "11010519491231002X")
            .addParam("patient_disease", "帕金森").addParam("disease_date", "2020-01-01").addParam("other_disease_history", "无")
            .addParam("clinic_hospital", "第一医院").addParam("record_url", "[\"http://127.0.0.1/r.png\"]")).blockingFirst()
        // and the stored detail, as UserUtils.loadUserDetail refreshes it (the form's first screen reads it)
        UserUtils.putUserDetail(RetrofitTools.createApi(ApiService::class.java).getUserDetail(UserUtils.getUserId()).blockingFirst().data)
    }

    /** The fragment on top of a fragment screen (the one the patient sees), once it has its view. */
    fun top(screen: Activity): SupportFragment {
        var f: SupportFragment? = null
        waitFor("a fragment on top") { f = shown(screen); f?.view != null }
        return f!!
    }

    private fun shown(screen: Activity) = (screen as SupportActivity).supportFragmentManager.fragments
        .lastOrNull { it is SupportFragment && it.isAdded && !it.isHidden } as SupportFragment?

    /** The step that [act] moves the fragment screen on to: waits until another fragment is on top. */
    fun next(screen: Activity, act: () -> Unit): SupportFragment {
        val before = top(screen)
        act()
        waitFor("the next step") { shown(screen).let { it != null && it !== before && it.view != null } }
        return top(screen)
    }

    /** An unpaid picture-text inquiry with the doctor, made through the app's submitInquiry as InquiryConfirmFragment sends it; its order id. */
    fun submitInquiry(doctorId: Int = 2001, content: String = "双手震颤加重，夜间翻身困难已有两周"): Int =
        RetrofitTools.createApi(ApiService::class.java).submitInquiry(ParamMap().addParam("medicines", "[]").addParam("pregnancy", false)
            .addParam("allergy", false).addParam("content", content).addParam("doctor_id", doctorId).addParam("patient_id", UserUtils.getUserId())
            .addParam("goods_id", 20011).addParam("type", 501).addParam("discount_type", 100)).blockingFirst().data

    /** Whether a shown text view of the screen holds [text]. */
    fun shows(screen: Activity, text: String): Boolean {
        val found = ArrayList<View>()
        screen.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.any { it.isShown }
    }

    /** Starts the activity that the intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): ActivityController<Activity> {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }
}

/** Opens each screen from its caller's intent; fails with every screen that crashed or closed, not just the first. */
fun opensAll(screens: List<Pair<String, () -> Intent>>) {
    val failed = mutableListOf<String>()
    for ((name, intent) in screens) {
        try {
            val screen = DoctorsKit.open(intent())
            shadowOf(Looper.getMainLooper()).idle()
            if (screen.get().isFinishing) failed.add("$name: finished at once")
            screen.pause().stop().destroy() // its own teardown, so what it holds (a call in progress...) ends with it
        } catch (t: Throwable) {
            t.printStackTrace()
            failed.add("$name: $t")
        }
    }
    if (failed.isNotEmpty()) throw AssertionError(failed.joinToString("\n"))
}
