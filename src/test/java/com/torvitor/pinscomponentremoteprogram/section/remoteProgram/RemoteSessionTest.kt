package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinscomponentremoteprogram.section.data.CollectEegMqtt
import com.torvitor.pinscomponentremoteprogram.section.eeg.RemotePinsCollectEegPresenter
import com.torvitor.pinscomponentremoteprogram.section.remoteProgramCommunication.data.TeleResult
import com.torvitor.gardaza.utils.UserUtils
import org.robolectric.RuntimeEnvironment
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.gardaza.utils.RemoteModuleUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.pinscomponentremoteprogram.mq.ConnectBean
import com.torvitor.pinscomponentremoteprogram.mq.Message
import com.torvitor.pinscomponentremoteprogram.mq.RemoteMqttConnection
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSingleton
import com.torvitor.utils.JsonTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The remote session with the doctor's side on a loopback MQTT broker and the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteSessionTest {
    private val broker = RemoteTestSupport.startBroker()

    private val appType = PinsBLE.shared.appType
    /** Whether the app's connection has subscribed to the doctor's notices (on its client's thread, after the connect). */
    private val subscribed = AtomicBoolean()

    @After
    fun stop() {
        PinsBLE.shared.appType = appType
        PinsBLE.shared.unBindDevice()
        if (RemoteSingleton.getMqttConnection().isConnected) RemoteSingleton.getMqttConnection().disconnect()
        MqttConnectManager.disconnect()
        broker.destroy()
        broker.waitFor()
    }

    @Test
    fun waitingRoomSignsInRequestsTheDoctorAndOpensTheCallWhenHeAgreesToThisPatient() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(activity)
        RemoteModuleUtils.toRemoteModule(activity)
        RemoteTestSupport.started()
        val doctor = RemoteTestSupport.waitingDoctor()
        val (client, seen) = RemoteTestSupport.doctor("pins")
        val room = Robolectric.buildActivity(RemoteModuleWaitingRoomNewActivity::class.java,
            Intent(activity, RemoteModuleWaitingRoomNewActivity::class.java).putExtra("have_sign", false)).setup().get()

        RemoteTestSupport.await("Request") { seen["pins"]?.contains("\"Request\"") == true }
        val request = JsonTools.fromJson(seen["pins"], Message::class.java)
        val bean = JsonTools.fromJson(request.MsgContent, ConnectBean::class.java)
        val patient = com.torvitor.gardaza.utils.UserUtils.getUserDetail()
        assertEquals(doctor.doctor_real_id, bean.doctorId)
        assertEquals(patient.user_real_id, bean.patientId)
        // the room signs in by a request of its own, in no order with the MQTT Request
        RemoteTestSupport.await("the sign-in") { RemoteTestSupport.post("pins-soft-api/v1/appointmentSign/patient/getSignInList", "{}",
            SpTools.getString("KEY_AUTHORIZATION")).contains("\"doctor_real_id\":${doctor.doctor_real_id}") }

        // An agreement for another patient is ignored; the one for this session opens the call.
        for (patientId in listOf(patient.user_real_id + 1, patient.user_real_id)) {
            client.publish("pins/notice/", JsonTools.toString(Message("AgreeTele", ConnectBean(doctor.doctor_real_id, patientId, patientId))).toByteArray(), 0, false)
        }
        RemoteTestSupport.await("call") { shadowOf(room).peekNextStartedActivity() != null }
        assertEquals(RemoteCommandVideoActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(room).peekNextStartedActivity())
        client.disconnect()
    }

    /** Signs in, enters the remote module and opens the call the doctor agreed to, as the waiting room does, and accepts it. */
    private fun acceptedCall(): Pair<Activity, Int> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(activity)
        RemoteModuleUtils.toRemoteModule(activity)
        RemoteTestSupport.started()
        val doctor = RemoteTestSupport.waitingDoctor()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // What the screens of earlier tests left listening on the app's connection; a new process has none.
        RemoteSingleton.getMqttConnection().removeAllNotices()
        RemoteSingleton.getMqttConnection().onNotice(RemoteMqttConnection.MQTT_CONNECTION_SUCCESS) { subscribed.set(true) }
        val call = Robolectric.buildActivity(RemoteCommandVideoActivity::class.java, Intent(activity, RemoteCommandVideoActivity::class.java)
            .putExtra("order_sn", "SN1").putExtra("isChecking", false)).setup().get()
        call.findViewById<View>(R.id.icon_agree).performClick()
        return call to doctor.doctor_real_id
    }

    /**
     * The doctor's handshake reaches the implant through the bound controller (password, then
     * the handshake), and its answer, with the implant's type and serial, is published back to him;
     * a second command while it runs is refused with 109 (one command at a time).
     */
    @Test
    fun doctorsHandShakeRunsOnTheImplantThroughTheBoundControllerAndItsAnswerGoesBack() {
        val model = PinsDeviceModel()
        val device = PinsBleDeviceStandIn("AA:BB:CC:DD:EE:48", model)
        device.install()
        PinsBLE.shared.patientProgrammer = null
        // What binding the controller leaves behind; an app type whose controllers sign in with the
        // link password (the stand-in answers no charger security exchange).
        PinsBLE.shared.saveBindDevice(device.address, PinsBLEDeviceType.R803, model.controllerSerial, device.name)
        PinsBLE.shared.appType = PinsBLEAppType.s507
        val (client, _) = RemoteTestSupport.doctor()
        val results = CopyOnWriteArrayList<Map<*, *>>()
        client.subscribe("pins") { _, m ->
            val message = JsonTools.fromJson(String(m.payload), Message::class.java)
            if (message.MsgName == "WriteCommandResult") results.add(JsonTools.fromJson(message.MsgContent, Map::class.java))
        }
        val (call, doctorId) = acceptedCall()
        val connection = RemoteSingleton.getMqttConnection()
        val notices = connection.javaClass.getDeclaredField("noticeCallbackHub").apply { isAccessible = true }.get(connection) as Map<*, *>
        RemoteTestSupport.await("listening") { subscribed.get() && notices.containsKey("GetCommand") }

        val command = JsonTools.toString(Message("GetCommand", """{"Commandtype":"HandShake","Model":1}""")).toByteArray()
        client.publish("pins/notice/", command, 0, false)
        client.publish("pins/notice/", command, 0, false)
        val on = AtomicBoolean(true)
        val radio = thread(isDaemon = true) { while (on.get()) { device.advertise(); Thread.sleep(100) } }
        try {
            // The link to the controller and the implant takes longer than a screen's wait.
            val end = System.currentTimeMillis() + 40_000
            while (results.size < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
        } finally { on.set(false); radio.join() }
        val (busy, done) = results.map { JsonTools.fromJson(it["MsgString"] as String, TeleResult::class.java) }
        assertEquals(109, busy.errorCode)
        assertEquals(doctorId.toDouble(), results[1]["doctorId"])
        assertTrue(results.toString() + " " + model.received.map { it.toList() }, done.success)
        assertEquals("HandShake", done.CMDType)
        val answer = JsonTools.fromJson(done.result, ByteArray::class.java)
        assertEquals(model.ipgTypeCode, answer[1].toInt())
        assertEquals(model.ipgSerial, (answer[3].toInt() and 0xFF) or (answer[4].toInt() and 0xFF shl 8) or (answer[5].toInt() and 0xFF shl 16))
        assertTrue(model.received.first().contentEquals(PinsDeviceModel.PASSWORD))
        assertTrue(model.received.any { it.size == 1 && it[0] == 0x20.toByte() })
        call.finish()
        client.disconnect()
    }

    /**
     * The doctor's EEG mode setting on the wave-control request topic is taken and acknowledged
     * on the response topic; a gather request while the implant has no Bluetooth link of its own is
     * answered there with error 110; a stop when the call ends while collecting ends the collection.
     */
    @Test
    fun eegRequestsFromTheDoctorAreAnsweredOverEmqx() {
        val (call, doctorId) = acceptedCall()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val pair = "$doctorId-${UserUtils.getUserDetail().user_real_id}"
        val response = "/pins/wave-control/resp/$pair"
        val (client, seen) = RemoteTestSupport.doctor(response)
        val setting = """{"Mode":1,"StopGatherCmd":"[]","MaxMQTTMessageSize":1,"MaxSendTimeWindow":2,"TeleId":77}"""
        // Retained, so that it reaches the app whenever its subscription lands.
        client.publish("/pins/wave-control/req/$pair", JsonTools.toString(CollectEegMqtt(5, setting, 9, "ModeSetting")).toByteArray(), 1, true)
        RemoteTestSupport.await("acknowledged") { seen.isNotEmpty() }
        assertEquals(CollectEegMqtt(5, "200", 9, "ModeSetting"), JsonTools.fromJson(seen[response], CollectEegMqtt::class.java))
        assertEquals(77, (call as RemoteCommandVideoActivity).remotePinsCollectEegPresenter!!.remoteId)

        client.publish("/pins/wave-control/req/$pair", JsonTools.toString(CollectEegMqtt(3, "[]", 10, "StartGather")).toByteArray(), 1, false)
        RemoteTestSupport.await("answered") { seen[response]!!.contains("\"ReqId\":10") }
        val answer = JsonTools.fromJson(seen[response], CollectEegMqtt::class.java)
        assertEquals(4, answer.type)
        val result = JsonTools.fromJson(JsonTools.fromJson(answer.data, Map::class.java)["MsgString"] as String, TeleResult::class.java)
        assertEquals(110, result.errorCode)
        assertEquals("StartGather", result.CMDType)

        // The call ends while the implant streams: the stop command runs as a stop, not as the last request (StartGather).
        val eeg = call.remotePinsCollectEegPresenter!!
        eeg.haveStartCollect = true
        eeg.isCollection = true
        seen.clear()
        eeg.disconnect()
        RemoteTestSupport.await("the stop answered") { seen.isNotEmpty() }
        assertFalse(eeg.isCollection)
        call.finish()
        client.disconnect()
    }

    /** A first EEG request that is no JSON is answered with error 107, before any request was stored to answer against. */
    @Test
    fun aFirstEegRequestThatIsNoJsonIsAnsweredWithError107() {
        RemotePinsCollectEegPresenter.setInstance(null)
        val (call, doctorId) = acceptedCall()
        val pair = "$doctorId-${UserUtils.getUserDetail().user_real_id}"
        val response = "/pins/wave-control/resp/$pair"
        val (client, seen) = RemoteTestSupport.doctor(response)
        // Retained, so that it reaches the app whenever its subscription lands.
        client.publish("/pins/wave-control/req/$pair", "not json".toByteArray(), 1, true)
        RemoteTestSupport.await("answered") { seen.isNotEmpty() }
        val answer = JsonTools.fromJson(seen[response], CollectEegMqtt::class.java)
        val result = JsonTools.fromJson(JsonTools.fromJson(answer.data, Map::class.java)["MsgString"] as String, TeleResult::class.java)
        assertEquals(4, answer.type)
        assertEquals(107, result.errorCode)
        call.finish()
        client.disconnect()
    }
}
