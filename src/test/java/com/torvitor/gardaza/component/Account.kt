package com.torvitor.gardaza.component

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.NetEnv
import com.torvitor.gardaza.network.PinsDevApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account part's tests: the backend stand-in, a signed-in patient, polling and visible text. */
object Account {
    /** Starts the stand-in (once a JVM) and points the app's REST clients at it; call before the app builds them. */
    fun backend(): String {
        val url = "http://127.0.0.1:" + BackendStandin.start(0) + "/"
        System.setProperty("gardaza.api.url", url)
        System.setProperty("gardaza.pinsdev.url", url)
        System.setProperty("pins.server.url", url)
        // NetEnv reads the base URLs once a JVM; another test class may have started the stand-in on another port
        @Suppress("UNCHECKED_CAST")
        val urls = NetEnv::class.java.getDeclaredField("serviceBaseUrlMap").apply { isAccessible = true }.get(null) as MutableMap<Class<*>, String>
        for (service in listOf(ApiService::class.java, PinsDevApiService::class.java)) urls[service] = url
        return url
    }

    /**
     * ButterKnife takes one click until the main looper runs again; Robolectric drops what an earlier test
     * posted, which can leave its clicks shut for the next test.
     */
    fun clicksOpen() {
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** The patient allows every prompt; as on a phone, only what the app's manifest declares can be granted. */
    fun grantDeclared() {
        val app = RuntimeEnvironment.getApplication()
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*declared)
    }

    /** Signs a patient in with an SMS code, as LoginVerifyActivity does, and keeps the session as UserUtils.onLogin does. */
    fun login(activity: Activity, phone: String = "13800880001"): PatientDetail {
        clicksOpen()
        val api = RetrofitTools.createApi(ApiService::class.java)
        api.getMessageCode(ParamMap().addParam("telephone", phone).addParam("codeType", 104)).blockingFirst()
        val detail = api.login3(UserUtils.getHeader(), ParamMap().addParam("username", phone)
            .addParam("vcode", BackendStandin.store().smsCode(phone))).blockingFirst().data!!
        UserUtils.onLogin(activity, detail)
        return detail
    }

    /** Idles the main looper once at least (as a phone's runs before a person's next tap: ButterKnife's click guard reopens), then until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out: $what", condition())
    }

    /** The texts of the shown views under a view. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The shown text view under a view that reads the text. */
    fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
