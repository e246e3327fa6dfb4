package com.torvitor.pinscomponentremoteprogram

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import com.torvitor.gardaza.component.user.business.PatientDetail
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.standin.backend.BackendStandin
import com.torvitor.utils.JsonTools
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import java.io.Serializable
import java.util.Date
import java.time.Duration
import com.torvitor.gardaza.component.home.business.RemoteKeyInfo
import com.torvitor.brasavel.business.RemoteSettingData
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.pinscomponentremoteprogram.mq.UserCommon
import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean
import com.torvitor.pinscomponentremoteprogram.section.data.CurrentDoctorRemoteInfo
import com.torvitor.pinscomponentremoteprogram.section.data.DirectRemoteBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.pinscomponentremoteprogram.utils.saveRemoteDoctorBean
import org.robolectric.shadows.ShadowMediaPlayer
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The remote-programming tests' common ground: the backend stand-in (started once; the app's base
 * URLs are fixed when their classes load), a patient signed in through it, and polling.
 */
object RemoteTestSupport {
    private var port = 0
    val url get() = "http://127.0.0.1:$port/"

    /** The MQTT broker's port, fixed for the run: the connections read it once, when first made. */
    private val mqttPort = ServerSocket(0).use { it.localPort }
    private lateinit var host: Activity

    /**
     * Points the app at the backend stand-in and the broker's port; media plays as a ten-minute
     * clip; the patient has granted the permissions the screens ask for.
     */
    fun setUp() {
        if (port == 0) port = BackendStandin.start(0)
        for (name in listOf("pins.remote.api.url", "pins.remote.pinsdev.url", "gardaza.api.url", "gardaza.pinsdev.url", "pins.server.url")) {
            System.setProperty(name, url)
        }
        for (name in listOf("pins.remote.mqtt.url", "pins.mqtt.url", "gardaza.mqtt.url", "gardaza.emqx.url")) {
            System.setProperty(name, "tcp://127.0.0.1:$mqttPort")
        }
        RemoteSettingData.getInstance().mqttBroker = "tcp://127.0.0.1:$mqttPort"
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.CALL_PHONE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /** A mosquitto broker on a free loopback port, which both MQTT stacks are pointed at. */
    fun startBroker(): Process {
        setUp()
        val broker = ProcessBuilder("/usr/sbin/mosquitto", "-p", mqttPort.toString()).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        await("broker") { runCatching { Socket("127.0.0.1", mqttPort).close() }.isSuccess }
        return broker
    }

    /** A doctor's client on the broker: what it receives, by topic. */
    fun doctor(vararg topics: String): Pair<MqttClient, MutableMap<String, String>> {
        val seen = ConcurrentHashMap<String, String>()
        val client = MqttClient(System.getProperty("pins.remote.mqtt.url"), "doctor", MemoryPersistence())
        client.connect()
        for (t in topics) client.subscribe(t) { topic, m -> seen[topic] = String(m.payload) }
        return client to seen
    }

    fun post(path: String, json: String, token: String? = null) = OkHttpClient().newCall(
        Request.Builder().url(url + path).apply { token?.let { header("Authorization", it) } }.post(RequestBody.create(MediaType.get("application/json"), json)).build()
    ).execute().use { it.body()!!.string() }

    /** Signs the patient in through the stand-in and hands the detail to the app as its login does. */
    fun signIn(activity: Activity, phone: String = "13800000001"): PatientDetail {
        post("api3/v1/common/getMessageCode", """{"telephone":"$phone"}""")
        val reply = post("api3/v1/user/doLogin/patient-sms", """{"telephone":"$phone","vcode":"${BackendStandin.store().smsCode(phone)}"}""")
        val detail = JsonTools.fromJson(JsonParser.parseString(reply).asJsonObject["data"].toString(), PatientDetail::class.java)
        UserUtils.onLogin(activity, detail)
        host = activity
        await("app keys") { RemoteKeyInfo.agora_app_id.isNotEmpty() }
        return detail
    }

    /** The doctor the patient taps in the home's waiting list, saved and made current as the list does. */
    fun waitingDoctor(): DirectRemoteBean {
        val list = post("pins-soft-api/v1/appointmentSign/patient/getDirectDoctorList", "{}")
        val doctor = JsonTools.fromJson(JsonParser.parseString(list).asJsonObject["data"].asJsonArray[0].toString(), DirectRemoteBean::class.java)
        saveRemoteDoctorBean(doctor)
        RemoteSingleton.setCurrentRemoteCtrlDoctor(UserCommon.build(doctor.doctor_real_id, doctor.face_url, doctor.hospital_name, doctor.doctor_name))
        Singleton.setCurrentRemoteCtrlDoctor(com.torvitor.brasavel.business.UserCommon.build(doctor.doctor_real_id, doctor.face_url, doctor.hospital_name, doctor.doctor_name))
        return doctor
    }

    /** What the reserve screens before the confirm leave behind: the chosen doctor, a slot tomorrow, the note. */
    fun reserveState(patient: PatientDetail): RemoteReserveDoctorBean {
        val doctors = post("api3/v1/appointment/patient/getDoctorList/${patient.user_real_id}", "{}")
        val doctor = JsonTools.fromJson(JsonParser.parseString(doctors).asJsonObject["data"].asJsonArray[0].toString(), RemoteReserveDoctorBean::class.java)
        val start = System.currentTimeMillis() / 3_600_000 * 3_600_000 + 86_400_000
        CurrentDoctorRemoteInfo.reserveDoctorBean = doctor
        // The stand-in seeds no slots: one as the doctor's time list would give it.
        CurrentDoctorRemoteInfo.appointmentTimeList = AppointmentDoctorTimeListBean().apply {
            id = 7; doctorId = doctor.doctor_id; startDate = Date(start); endDate = Date(start + 1_800_000); totalSize = 3
        }
        CurrentDoctorRemoteInfo.note = "tremor at night"
        return doctor
    }

    /** A remote-programming record as the record list holds it. */
    const val RECORD = """{"patient_name":"张三","patient_sex":"男","patient_birthday":"1960-05-01","hospital_name":"第一医院",
        "doctor_name":"王明","doctor_id":"2001","trmtchief_id":"1","trmtchief_zhusu":"tremor","trmtchief_detail":"",
        "trmtchief_yizhu":"","trmtchief_date":"2026-12-01T10:00:00.000Z","createdate":"2026-12-01T10:00:00.000Z"}"""

    /** The intent the code under test last started. */
    fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?: throw AssertionError("nothing started")

    fun await(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // The Ants' toast throttle is static and stamped with the app's clock, which this moved
        // on: left as is, it would mute the next test's toasts.
        for (ant in listOf(com.torvitor.network.Ant::class.java, com.torvitor.base_net.network.Ant::class.java)) {
            ant.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(null, 0)
        }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** A screen's intent as its caller's own start code builds it, started from a screen. */
    fun by(start: (Context) -> Unit): () -> Intent = { start(host); started() }

    /** A screen's intent built as its caller writes it inline. */
    fun of(cls: Class<out Activity>, vararg extras: Pair<String, Any?>): () -> Intent = {
        Intent(app, cls).apply {
            for ((k, v) in extras) when (v) {
                is Int -> putExtra(k, v); is Boolean -> putExtra(k, v); is String -> putExtra(k, v)
                else -> putExtra(k, v as Serializable?)
            }
        }
    }

    /**
     * Opens each screen; answers what went wrong, one line a screen ("" when all opened). The EMQX
     * connection the waiting room opens is closed after, as the app's singleton outlives the test.
     */
    fun openEach(screens: Map<String, () -> Intent>): String = screens.mapNotNull { (name, intent) ->
        try {
            val i = intent()
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            when {
                activity.isFinishing -> "$name: finishing"
                activity.findViewById<ViewGroup>(android.R.id.content).childCount == 0 -> "$name: nothing shown"
                else -> null
            }
        } catch (e: Throwable) {
            val root = generateSequence(e) { it.cause }.last()
            "$name: $root @ ${root.stackTrace.take(5).joinToString()}"
        }
    }.joinToString("\n").also { MqttConnectManager.disconnect() }
}
