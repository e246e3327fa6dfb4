package com.torvitor.gardaza.component.remotectrl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.torvitor.base_common.utils.SpTools
import com.torvitor.brasavel.business.TeleResult
import com.torvitor.brasavel.mq.Message
import com.torvitor.brasavel.mq.Singleton
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import com.torvitor.utils.JsonTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel

/**
 * The legacy live session: a doctor's command arrives over MQTT, runs on the controller and implant
 * (the BLE stand-in), and its result is published back.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyCommandTest {
    private val broker = RemoteTestSupport.startBroker()
    private lateinit var doctor: Pair<org.eclipse.paho.client.mqttv3.MqttClient, MutableMap<String, String>>

    @Before
    fun session() {
        RemoteTestSupport.setUp()
        RemoteTestSupport.signIn(Robolectric.buildActivity(Activity::class.java).setup().get())
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        RemoteTestSupport.waitingDoctor()
        doctor = RemoteTestSupport.doctor("pins")
    }

    @After
    fun stop() {
        if (Singleton.getMqttConnection().isConnected) Singleton.getMqttConnection().disconnect()
        doctor.first.disconnect()
        broker.destroy()
    }

    /** Opens the call as the waiting room does, sends the doctor's command, answers the result. */
    private fun command(type: String): TeleResult {
        Robolectric.buildActivity(CommandOldVideoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CommandOldVideoActivity::class.java).putExtra("order_sn", "SN1")).setup()
        RemoteTestSupport.await("connected") { Singleton.getMqttConnection().isConnected }
        doctor.first.publish("pins/notice/", JsonTools.toString(Message("GetCommand", "{\"Commandtype\":\"$type\"}")).toByteArray(), 0, false)
        RemoteTestSupport.await("result") { doctor.second["pins"]?.contains("WriteCommandResult") == true }
        val map = JsonTools.fromJson(JsonTools.fromJson(doctor.second["pins"], Message::class.java).MsgContent, Map::class.java)
        assertEquals(UserUtils.getUserDetail().user_real_id.toDouble(), map["patientId"])
        assertEquals(2001.0, map["doctorId"])
        return JsonTools.fromJson(map["MsgString"] as String, TeleResult::class.java)
    }

    @Test
    fun aHandshakeRunsOnTheBoundControllerAndImplant() {
        val device = PinsBleDeviceStandIn("11:22:33:44:55:66", PinsDeviceModel())
        device.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", device.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", device.name)
        val result = command("HandShake")
        assertEquals("HandShake", result.CMDType)
        assertEquals(true, result.Success)
    }

    @Test
    fun withoutABoundControllerTheCommandIsAnsweredWithError111() {
        val result = command("HandShake")
        assertEquals(false, result.Success)
        assertEquals(111, result.ErrorCode)
    }
}
