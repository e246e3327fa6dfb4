package com.torvitor.gardaza.component.device

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.google.gson.JsonObject
import com.torvitor.brasavel.bluetooth.CommandService
import com.google.gson.JsonParser
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBleSettingUtils
import com.torvitor.standin.backend.BackendStandin
import com.torvitor.utils.JsonTools
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import java.net.HttpURLConnection
import java.time.Duration
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/** The device parts' tests: the backend stand-in, a signed-in patient, waiting and reading screens. */
object Devices {
    /** A telemetry report of a G103-family implant (models 12 to 29), in the parser service's form. */
    const val REPORT_103 = """{"model":{"parser":"G106","origin":29},"sn":{"parser":"G1060001","origin":1},""" +
            """"battery_status":{"parser":"76%","origin":76},"stim_onoff":{"parser":"开","origin":1},""" +
            """"group_act":{"name":"程序组","parser":"A","origin":0},"stim_param":{"parser":[]},""" +
            """"cycle":{"name":"循环","parser":"关","origin":0},"softstart":{"name":"软启动","parser":"关","origin":0},""" +
            """"vfs":{"name":"变频","parser":"关","origin":0},"schedule":{"name":"定时","parser":"关","origin":0},""" +
            """"score":{"parser":90},"notice":{"parser":["电量充足"]}}"""

    /** Starts the backend stand-in (once a JVM) and points the app's REST clients at it. */
    fun backend(): String = com.torvitor.gardaza.component.Account.backend()

    fun post(path: String, body: String, user: String? = null): JsonObject {
        val c = URL(backend() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        if (user != null) {
            c.setRequestProperty("Authorization", "PINSV1")
            c.setRequestProperty("canaryFlag", user)
        }
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    }

    /**
     * What a new app process starts without, though statics outlive a test here: the BLE service
     * of an earlier test, and ButterKnife's click guard, which a test that ends before the main
     * looper re-arms it leaves shut.
     */
    fun fresh() {
        CommandService.instance = null
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Signs a patient in at the backend by SMS code and stores the session as a login does. */
    fun login(phone: String = "13800000011"): String {
        fresh()
        val app = RuntimeEnvironment.getApplication()
        com.torvitor.base_log.log.LogUtils.init(app, "log")
        com.torvitor.pins_android_log.log.LogUtils.init(app, "log")
        post("api3/v1/common/getMessageCode", """{"telephone":"$phone"}""")
        val code = BackendStandin.store().smsCode(phone)
        val data = post("api3/v1/user/doLogin/patient-sms", """{"telephone":"$phone","code":"$code"}""")["data"]
        val detail = JsonTools.fromJson(data.toString(), PatientDetail::class.java)
        SpTools.saveProp("KEY_AUTHORIZATION", detail.token)
        SpTools.saveProp("KEY_LOGIN_NAME", phone)
        SpTools.saveProp("KEY_USER_ID", detail.patientId)
        UserUtils.putUserDetail(detail)
        return detail.patientId
    }

    private val running = HashMap<Class<*>, ServiceController<out Service>>()

    /** Runs the services the app has started since, as the system would: a running one gets the new start. */
    fun startServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            val service = running[cls]?.takeIf { it.get().application === app }
            if (service != null) service.withIntent(intent).startCommand(0, 2)
            else running[cls] = Robolectric.buildService(cls, intent).create().also { it.startCommand(0, 1) }
        }
    }

    fun waitFor(what: String, timeoutMs: Long = 30_000, detail: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        shadowOf(Looper.getMainLooper()).idle() // once at least, as Account.waitFor
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            startServices()
            Thread.sleep(10)
        }
        if (!condition()) fail("timed out: $what ${detail()}") // the detail only then: it may read what a device thread is writing
    }

    /** The permissions the check screens ask for, as the user grants them, and location on. */
    fun grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val location = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** Runs [block] while [device] advertises every 100 ms, as a powered controller does. */
    fun <T> advertising(device: PinsBleDeviceStandIn, block: () -> T): T {
        val on = AtomicBoolean(true)
        val radio = thread(isDaemon = true) { while (on.get()) { device.advertise(); Thread.sleep(100) } }
        try { return block() } finally { on.set(false); radio.join() }
    }

    /** Lets real time and the app's clock run together for a while. */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            startServices()
            Thread.sleep(10)
        }
    }

    /** The texts of the shown views. */
    fun texts(activity: Activity): String = texts(activity.window.decorView)

    fun texts(view: View): String = StringBuilder().also { collect(view, it) }.toString()

    private fun collect(v: View, out: StringBuilder) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView) out.append(v.text).append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i), out)
    }

    /**
     * Runs [block] in the app's (and the BLE library's) test environment, whose parser URLs are plain http, with http sent through the
     * backend stand-in (which answers the parser service by path); the environment and proxy are reset after.
     */
    fun <T> parserService(block: () -> T): T {
        val port = java.net.URI(backend()).port.toString()
        com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils().switchBaseUrl("test")
        PinsBleSettingUtils.share.switchEnvironment(Environment.TestEnvironment)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port)
        try {
            return block()
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils().switchBaseUrl("online")
            PinsBleSettingUtils.share.switchEnvironment(Environment.ProductionEnvironment)
        }
    }
}
