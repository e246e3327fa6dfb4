package com.torvitor.gardaza.component.remotectrl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.base_communication.data.AppServerCommunicationImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.gardaza.R
import com.torvitor.base_common.utils.SpTools
import com.torvitor.brasavel.business.ConnectBean
import com.torvitor.brasavel.business.TeleResult
import com.torvitor.brasavel.mq.Message
import com.torvitor.brasavel.mq.MqttConnection
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.gardaza.component.remotectrl.business.CollectEegMqtt
import com.torvitor.gardaza.component.remoteProgram.RemoteOldWaitingRoomNewActivity
import com.torvitor.gardaza.component.Account
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerFinalActivity
import com.torvitor.gardaza.component.remoteProgram.BindOldControllerVideoActivity
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.utils.JsonTools
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.torvitor.gardaza.component.remoteDataECG.RealTimeSleep
import stubs.device.G106rsImplantStandIn
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/**
 * The legacy live session: the patient binds the controller on the bind screens, a doctor's
 * command arrives over MQTT, the runner checks the bound controller before it runs, and its result
 * is published back to the doctor.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyCommandTest {
    private val broker = RemoteTestSupport.startBroker()
    private lateinit var doctor: Pair<org.eclipse.paho.client.mqttv3.MqttClient, MutableMap<String, String>>
    private lateinit var host: Activity

    @Before
    fun session() {
        RemoteTestSupport.setUp()
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RemoteTestSupport.signIn(host)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        RemoteTestSupport.waitingDoctor()
        doctor = RemoteTestSupport.doctor("pins")
    }

    @After
    fun stop() {
        if (Singleton.getMqttConnection().isConnected) Singleton.getMqttConnection().disconnect()
        // The service's static instance outlives the test; later screens must start their own.
        CommandService.instance = null
        RemoteOldCollectEegPresenter.instance = null
        doctor.first.disconnect()
        broker.destroy()
        broker.waitFor()
    }

    /** Opens the call as the waiting room does and accepts it, sends the doctor's command, answers the result. */
    private fun command(type: String): TeleResult {
        // What the screens of earlier tests left listening on the app's connection; a new process has none.
        Singleton.getMqttConnection().removeAllNotices()
        // the connection subscribes to the doctor's notices on its client's thread after the connect, then says so
        val subscribed = AtomicBoolean()
        Singleton.getMqttConnection().onNotice(MqttConnection.MQTT_CONNECTION_SUCCESS) { subscribed.set(true) }
        val call = Robolectric.buildActivity(CommandOldVideoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommandOldVideoActivity::class.java).putExtra("order_sn", "SN1")).setup().get()
        call.findViewById<View>(R.id.icon_agree).performClick()
        // The system runs the command service that the call screen started.
        Devices.startServices()
        // The screen binds its listeners after the connect: the command is sent once it listens and is subscribed.
        val connection = Singleton.getMqttConnection()
        val notices = connection.javaClass.getDeclaredField("noticeCallbackHub").apply { isAccessible = true }.get(connection) as Map<*, *>
        RemoteTestSupport.await("listening") { subscribed.get() && notices.containsKey("GetCommand") }
        doctor.first.publish("pins/notice/", JsonTools.toString(Message("GetCommand", "{\"Commandtype\":\"$type\"}")).toByteArray(), 0, false)
        // the runner links to the bound controller first, in up to its own 20 s (BleConnectFuture)
        RemoteTestSupport.await("result") { doctor.second["pins"]?.contains("WriteCommandResult") == true }
        val map = JsonTools.fromJson(JsonTools.fromJson(doctor.second["pins"], Message::class.java).MsgContent, Map::class.java)
        assertEquals(UserUtils.getUserDetail().user_real_id.toDouble(), map["patientId"])
        assertEquals(2001.0, map["doctorId"])
        return JsonTools.fromJson(map["MsgString"] as String, TeleResult::class.java)
    }

    /** Installs a controller at [address], opens and accepts the call; the doctor listens for its EEG answers. Returns the call and its doctor-patient pair. */
    private fun eegCall(address: String): Pair<CommandOldVideoActivity, String> {
        PinsBleDeviceStandIn(address, PinsDeviceModel()).install()
        val call = Robolectric.buildActivity(CommandOldVideoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommandOldVideoActivity::class.java).putExtra("order_sn", "SN1")).setup().get()
        call.findViewById<View>(R.id.icon_agree).performClick()
        Devices.startServices()
        val pair = "${Singleton.getCurrentRemoteCtrlDoctor().user_id}-${UserUtils.getUserDetail().user_real_id}"
        doctor.first.subscribe("/pins/wave-control/resp/$pair") { t, m -> doctor.second[t] = String(m.payload) }
        return call to pair
    }

    /** The result that an EEG answer carries. */
    private fun eegResult(answer: CollectEegMqtt) =
        JsonTools.fromJson(JsonTools.fromJson(answer.data, Map::class.java)["MsgString"] as String, TeleResult::class.java)

    /** A G106RS implant linked by the doctor's handshake, the server's EEG instructions, the doctor-patient pair and the samples that reach him. */
    private data class Gather(val model: PinsDeviceModel, val ins: JsonObject, val pair: String, val waves: CopyOnWriteArrayList<ByteArray>)

    /**
     * Binds the controller with a G106RS implant at [last] (the addresses' last byte), links it by the
     * doctor's handshake, and has the doctor send the mode setting with the server's stop command and
     * wait for its acknowledgement.
     */
    private fun gather(last: Int): Gather {
        val model = PinsDeviceModel().apply { ipgTypeCode = 29; implantAddress = "66:55:44:33:22:$last" }
        G106rsImplantStandIn(model).install()
        bind(PinsBleDeviceStandIn("11:22:33:44:55:$last", model))
        assertEquals(true, command("HandShake").Success)
        val pair = "${Singleton.getCurrentRemoteCtrlDoctor().user_id}-${UserUtils.getUserDetail().user_real_id}"
        val waves = CopyOnWriteArrayList<ByteArray>()
        doctor.first.subscribe("/pins/wave-data/$pair") { _, m -> waves.add(m.payload) }
        doctor.first.subscribe("/pins/wave-control/resp/$pair") { t, m -> doctor.second[t] = String(m.payload) }
        val ins = JsonParser.parseString(JsonParser.parseString(RemoteTestSupport.post("pins-soft-api/v1/ipgLog/eeg/getSetting", "{}"))
            .asJsonObject["data"].asJsonArray[0].asJsonObject["instruction"].asString).asJsonObject
        // retained: the call subscribes once its EMQX link is up
        eegRequest(pair, CollectEegMqtt(5, """{"Mode":1,"StopGatherCmd":${JsonTools.toString(ins["StopGather"].asString)},"MaxMQTTMessageSize":1,"MaxSendTimeWindow":2,"TeleId":77}""", 9, "ModeSetting"), true)
        RemoteTestSupport.await("acknowledged") { doctor.second["/pins/wave-control/resp/$pair"]?.contains("\"ReqId\":9") == true }
        return Gather(model, ins, pair, waves)
    }

    /** The doctor's EEG request to the patient of [pair]. */
    private fun eegRequest(pair: String, message: CollectEegMqtt, retained: Boolean) =
        doctor.first.publish("/pins/wave-control/req/$pair", JsonTools.toString(message).toByteArray(), 1, retained)

    /** Installs the controller and binds it on the legacy bind screens, as the patient does. */
    private fun bind(device: PinsBleDeviceStandIn) {
        device.install()
        BindOldControllerVideoActivity.start(host, 1, false)
        val video = Robolectric.buildActivity(BindOldControllerVideoActivity::class.java, RemoteTestSupport.started()).setup().get()
        video.findViewById<View>(R.id.mNextTv).performClick()
        val bind = Robolectric.buildActivity(BindOldControllerFinalActivity::class.java, RemoteTestSupport.started()).setup().get()
        device.advertiseToLeScans()
        val rows = bind.findViewById<RecyclerView>(R.id.mBindRv)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).performClick()
        bind.findViewById<View>(R.id.mBindSuccess).performClick()
    }

    @Test
    fun withoutABoundControllerTheCommandIsAnsweredWithError111() {
        SpTools.remove("KEY_PROGRAMER_MAC")
        val result = command("HandShake")
        assertEquals(false, result.Success)
        assertEquals(111, result.ErrorCode)
    }

    /**
     * A handshake runs on the implant behind the controller that the bind screens found; its ack,
     * with the implant's serial, goes back.
     */
    @Test
    fun handShakeReachesTheImplantThroughTheBoundControllerAndAnswersItsAck() {
        val device = PinsBleDeviceStandIn("11:22:33:44:55:48", PinsDeviceModel().apply { ipgTypeCode = 3 })
        bind(device)
        val result = command("HandShake")
        assertEquals(device.model.received.map { it.toList() }.toString() + " " + result.ErrorCode, true, result.Success)
        val ack = JsonTools.fromJson(result.Result, ByteArray::class.java)
        assertEquals(3, ack[1].toInt())
        assertEquals(device.model.ipgSerial, (ack[2].toInt() and 0xFF) or (ack[3].toInt() and 0xFF shl 8) or (ack[4].toInt() and 0xFF shl 16))
        assertEquals(PinsDeviceModel.PASSWORD.toList(), device.model.received.first().toList())
    }

    /**
     * The legacy waiting room asks the online doctor over MQTT and opens the call only for his
     * agreement to this patient; one from another doctor for another patient is passed over.
     */
    @Test
    fun waitingRoomOpensTheCallOnlyForThisDoctorsAgreementToThisPatient() {
        // the controller bound before, which the room checks
        SpTools.saveProp("KEY_PROGRAMER_MAC", "11:22:33:44:55:66")
        SpTools.saveProp("KEY_PROGRAMER_NAME", "PINS-R803 R80312345")
        val room = Robolectric.buildActivity(RemoteOldWaitingRoomNewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RemoteOldWaitingRoomNewActivity::class.java)
                .putExtra("have_sign", true).putExtra("order_sn", "SN1")).setup().get()
        val connection = Singleton.getMqttConnection()
        val notices = connection.javaClass.getDeclaredField("noticeCallbackHub").apply { isAccessible = true }.get(connection) as Map<*, *>
        RemoteTestSupport.await("listening") { connection.isConnected && notices.containsKey("AgreeTele") }
        val doctorId = Singleton.getCurrentRemoteCtrlDoctor().user_id
        val patientId = UserUtils.getUserDetail().user_real_id
        val status = room.findViewById<TextView>(R.id.tv_doctor_status)
        fun notice(name: String, bean: ConnectBean) =
            doctor.first.publish("pins/notice/", JsonTools.toString(Message(name, bean)).toByteArray(), 0, false)

        // the doctor is online: the room asks him
        RemoteTestSupport.await("the Request") { doctor.second["pins"]?.contains("\"Request\"") == true && status.text.toString() == "在线" }
        notice("AgreeTele", ConnectBean(doctorId + 1, patientId + 1, patientId + 1))
        // handled after the agreement: the room still listens
        notice("DownNotice", ConnectBean(doctorId, patientId, doctorId))
        RemoteTestSupport.await("the doctor offline") { status.text.toString() == "离线" && !room.doctorOnline }
        assertEquals(null, shadowOf(room).peekNextStartedActivity())
        notice("AgreeTele", ConnectBean(doctorId, patientId, patientId))
        RemoteTestSupport.await("the call") { shadowOf(room).peekNextStartedActivity() != null }
        assertEquals(CommandOldVideoActivity::class.java.name, shadowOf(room).nextStartedActivity.component!!.className)
    }

    /**
     * The doctor's EEG requests can come before his first command: the mode setting is
     * acknowledged, and a gather with no implant linked yet is answered with an error.
     */
    @Test
    fun eegRequestsBeforeAnyCommandAreAnswered() {
        val (call, pair) = eegCall("11:22:33:44:55:47")
        val resp = "/pins/wave-control/resp/$pair"
        eegRequest(pair, CollectEegMqtt(5, """{"Mode":1,"MaxMQTTMessageSize":1,"MaxSendTimeWindow":2,"TeleId":77}""", 9, "ModeSetting"), true)
        RemoteTestSupport.await("acknowledged") { doctor.second[resp]?.contains("\"ReqId\":9") == true }
        eegRequest(pair, CollectEegMqtt(3, "[]", 10, "StartGather"), false)
        RemoteTestSupport.await("answered") { doctor.second[resp]!!.contains("\"ReqId\":10") }
        val answer = JsonTools.fromJson(doctor.second[resp], CollectEegMqtt::class.java)
        val result = eegResult(answer)
        assertEquals(false, result.Success)
        // Ended as the screen ends a call, so that its EEG listener answers no later test's doctor.
        call.finish()
    }

    /** A first EEG request that is no JSON is answered with error 107, before any request was stored to answer against. */
    @Test
    fun aFirstEegRequestThatIsNoJsonIsAnsweredWithError107() {
        val (call, pair) = eegCall("11:22:33:44:55:46")
        val resp = "/pins/wave-control/resp/$pair"
        // retained: the call subscribes once its EMQX link is up
        doctor.first.publish("/pins/wave-control/req/$pair", "not json".toByteArray(), 1, true)
        RemoteTestSupport.await("answered") { doctor.second.containsKey(resp) }
        val answer = JsonTools.fromJson(doctor.second[resp], CollectEegMqtt::class.java)
        val result = eegResult(answer)
        assertEquals(4, answer.type)
        assertEquals(107, result.ErrorCode)
        call.finish()
    }

    /**
     * On the legacy path, after the doctor's handshake has linked the G106RS implant, his gather
     * instructions over EMQX (the server's EEG scheme: settings, then start) run on the implant;
     * the start's answer, the collection's header and all its samples go back to him. The BLE
     * library counts its read waits in SystemClock.sleep, which takes its time here as on a phone.
     */
    @Test
    @Config(shadows = [RealTimeSleep::class])
    fun doctorsGatherRunsOnTheG106rsImplantAndItsSamplesGoBack() {
        val (model, ins, pair, waves) = gather(49)
        val gather = JsonArray().apply {
            for (k in listOf("SetGatherParam", "SetSpeedGatherParam", "StartGather")) addAll(JsonParser.parseString(ins[k].asString).asJsonArray)
        }
        eegRequest(pair, CollectEegMqtt(3, gather.toString(), 10, "StartGather"), false)
        RemoteTestSupport.await("answered") { doctor.second["/pins/wave-control/resp/$pair"]!!.contains("\"ReqId\":10") }
        val answer = JsonTools.fromJson(doctor.second["/pins/wave-control/resp/$pair"], CollectEegMqtt::class.java)
        val result = eegResult(answer)
        assertEquals(model.received.map { it.toList() }.toString(), true, result.Success)
        assertEquals(3, answer.type)
        assertEquals(250, model.eegRate)
        // all of them: the last message ends with the EEG end frame
        RemoteTestSupport.await("the samples") { waves.size > 1 && waves.last().takeLast(4) == listOf<Byte>(2, 0, 0, 0) && waves.drop(1).sumOf { it.size } == model.streamed.size() }
        assertEquals(128, waves.first().size)
        assertEquals(model.streamed.toByteArray().toList(), waves.drop(1).flatMap { it.toList() })
    }

    /**
     * The patient hangs up while the doctor's gather streams: the stop from his mode setting
     * reaches the G106RS implant before the call lets go of its link.
     */
    @Test
    @Config(shadows = [RealTimeSleep::class])
    fun hangingUpDuringAGatherStopsItOnTheG106rsImplant() {
        // What the call screens of earlier tests left listening on the shared EMQX manager; a new process has none.
        (MqttConnectManager::class.java.getDeclaredField("dataListeners").apply { isAccessible = true }.get(MqttConnectManager) as List<*>)
            .toList().forEach { MqttConnectManager.removeDataListener(it as AppServerCommunicationImp) }
        val (model, _, pair, waves) = gather(45)
        // a gather of a minute (E3 3C with its CRC)
        eegRequest(pair, CollectEegMqtt(3, """[{"ins_delay":0,"ins_body":[{"index":1,"length":4,"ins_content":[-29,60,72,-111],"recv_length":4,"recv_timeout":5,"retry_cnt":1,"crc_check":1,"delay":0}]}]""", 10, "StartGather"), false)
        RemoteTestSupport.await("the samples") { waves.size > 1 }
        // the call screen that answers the EEG requests: hang up and confirm
        Account.clicksOpen()
        RemoteOldCollectEegPresenter.instance!!.context!!.findViewById<View>(R.id.icon_handon_2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.torvitor.base_common.R.id.btn_ok).performClick()
        RemoteTestSupport.await("the stop") { model.received.any { it[0] == 0xE4.toByte() } }
    }
}
