package com.torvitor.gardaza.component

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Test helper for the shop and order screens: the backend stand-in, a signed-in patient, polling. */
object Shop {

    /** Starts the backend stand-in once (on the port the settings already name) and points the app at it. */
    @JvmStatic
    fun backend() {
        val named = System.getProperty("gardaza.api.url")?.let { Regex(":(\\d+)/").find(it)?.groupValues?.get(1)?.toInt() }
        val url = "http://127.0.0.1:${BackendStandin.start(named ?: 0)}/"
        System.setProperty("gardaza.api.url", url)
        System.setProperty("gardaza.pinsdev.url", url)
    }

    /** A new patient signed in through the app's SMS calls, the session kept as onLogin keeps it. */
    fun signIn(): PatientDetail {
        val phone = "139" + (10_000_000 + (Math.random() * 89_999_999).toLong())
        val api = RetrofitTools.createApi(ApiService::class.java)
        api.getMessageCode(ParamMap().addParam("telephone", phone).addParam("codeType", 104)).blockingFirst()
        val login = ParamMap().addParam("username", phone).addParam("vcode", BackendStandin.store().smsCode(phone))
        val detail = api.login3(UserUtils.getHeader(), login).blockingFirst().data
        SpTools.saveProp("KEY_AUTHORIZATION", detail.token)
        SpTools.saveProp("KEY_LOGIN_NAME", phone)
        SpTools.saveProp("KEY_USER_ID", detail.patientId)
        detail.token = null
        UserUtils.putUserDetail(detail)
        return detail
    }

    /**
     * Idles the main looper, letting the app's clock and real time pass for the HTTP and Rx threads,
     * until the condition holds (about 30 s of real time; the app's clock is Robolectric's own).
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        shadowOf(Looper.getMainLooper()).idle() // once at least, as Account.waitFor
        for (i in 0 until 3000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Waits until the activity shows the text, and returns the view that shows it. */
    fun shown(activity: Activity, text: String): TextView {
        var found: TextView? = null
        try {
            waitFor("\"$text\" on ${activity.javaClass.simpleName}") {
                found = find(activity.window.decorView) { it is TextView && it.text.toString() == text } as TextView?
                found != null
            }
        } catch (e: AssertionError) {
            val texts = StringBuilder()
            find(activity.window.decorView) { if (it is TextView) texts.append(it.text).append('|'); false }
            throw AssertionError("${e.message}; it shows: $texts; last toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        }
        return found!!
    }

    fun find(view: View, match: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Once the popup window shown last shows the heading, taps its last row that shows the text. */
    fun tapInPopup(heading: String, text: String) {
        var row: View? = null
        waitFor("\"$text\" under \"$heading\" in the popup") {
            val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 1920)
            val rows = mutableListOf<View>()
            find(root) { if (it is TextView && it.text.toString() == text) rows.add(it); false }
            row = rows.lastOrNull() // the list's row, not the chosen path above it
            find(root) { it is TextView && it.text.toString() == heading } != null && row != null
        }
        tap(row!!)
    }

    /** Clicks the view, or the nearest parent that listens for clicks (a list row). */
    fun tap(view: View) {
        var clickable = view
        while (!clickable.hasOnClickListeners()) clickable = clickable.parent as? View ?: error("nothing to click around $view")
        clickable.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Confirms the dialog shown last. */
    fun ok() {
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next activity the given one started, as Robolectric recorded it. */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
