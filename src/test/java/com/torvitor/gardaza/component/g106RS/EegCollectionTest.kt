package com.torvitor.gardaza.component.g106RS

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_communication.emqx.MqttConnectionClient
import com.torvitor.brasavel.bluetooth.CommandService
import com.torvitor.brasavel.bluetooth.G106RSCommondService
import com.torvitor.gardaza.R
import com.torvitor.gardaza.component.device.Devices
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.EmqxUtils
import com.torvitor.pinscomponentremoteprogram.RemoteTestSupport
import org.eclipse.paho.mqttv5.client.IMqttToken
import org.eclipse.paho.mqttv5.client.MqttCallback
import org.eclipse.paho.mqttv5.client.MqttClient
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.packet.MqttProperties
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.device.G106rsImplantStandIn
import stubs.device.PinsBleDeviceStandIn
import stubs.device.PinsDeviceModel
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList

private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

/** The check reaches the controller, the chosen scheme runs on the G106RS implant and its samples reach the broker. */
@RunWith(RobolectricTestRunner::class)
class EegCollectionTest {
    companion object {
        private var backend = ""

        @BeforeClass
        @JvmStatic
        fun backend() {
            backend = Devices.backend()
        }
    }

    private val broker = RemoteTestSupport.startBroker()
    private lateinit var listener: MqttClient

    /**
     * What a new app process starts with: no EMQX client, no G106RS service; the parser is reached
     * over the test environment's plain http URLs, which the proxy settings hand to the stand-in.
     */
    @Before
    fun fresh() {
        MqttConnectionClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        G106RSCommondService.commondService = null
        RemoteSettingUtils().switchBaseUrl("test")
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", backend.substringAfterLast(':').trimEnd('/'))
    }

    @After
    fun restore() {
        if (::listener.isInitialized) listener.disconnect()
        MqttConnectManager.disconnect()
        RemoteSettingUtils().switchBaseUrl("online")
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        broker.destroy()
        broker.waitFor()
    }

    /** The messages the broker passes on for the patient's wave topic: their Type and payload. */
    private fun waves(user: String): MutableList<Pair<String, ByteArray>> {
        val seen = CopyOnWriteArrayList<Pair<String, ByteArray>>()
        listener = MqttClient(System.getProperty("pins.mqtt.url"), "eeg-listener", MemoryPersistence())
        listener.setCallback(object : MqttCallback {
            override fun messageArrived(topic: String, m: MqttMessage) {
                seen.add(m.properties.userProperties.first { it.key == "Type" }.value to m.payload)
            }
            override fun disconnected(r: MqttDisconnectResponse?) {}
            override fun mqttErrorOccurred(e: MqttException?) {}
            override fun deliveryComplete(t: IMqttToken?) {}
            override fun connectComplete(reconnect: Boolean, uri: String?) {}
            override fun authPacketArrived(reason: Int, p: MqttProperties?) {}
        })
        listener.connect()
        listener.subscribe("/pins/wave-data/$user", 0)
        return seen
    }

    @Test
    fun checkedImplantStreamsTheChosenSchemeToTheBroker() {
        val user = Devices.login("13800000037")
        Devices.grantAll()
        val model = PinsDeviceModel().apply { ipgTypeCode = 29 }
        val controller = PinsBleDeviceStandIn("11:22:33:44:55:37", model)
        controller.install()
        G106rsImplantStandIn(model).install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", controller.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", controller.name)
        SpTools.saveProp("KEY_IS_EEG_DATA", true)
        val seen = waves(user)

        val app = RuntimeEnvironment.getApplication()
        // The check starts the BLE service and takes it 200 ms later; that wait returns at once
        // under Robolectric, so the system has the service running first.
        app.startService(Intent(app, CommandService::class.java))
        Devices.startServices()
        val check = Robolectric.buildActivity(EegCheckActivity::class.java, Intent(app, EegCheckActivity::class.java)).setup().get()
        Devices.waitFor("the check passes", 30_000, { Devices.texts(check) + model.received.map { it.toHex() } }) {
            shadowOf(check).peekNextStartedActivity() != null
        }
        val select = shadowOf(check).nextStartedActivity
        assertEquals(EegSelectTypeActivity::class.java.name, select.component!!.className)
        assertTrue(select.getBooleanExtra("isOk300", false))

        val chooser = Robolectric.buildActivity(EegSelectTypeActivity::class.java, select).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.mTypeRv)
        Devices.waitFor("the schemes show") { list.adapter!!.itemCount == 2 }
        // the patient takes a moment on the list, in which the screen's EMQX link comes up
        Devices.waitFor("the EMQX link") { MqttConnectManager.mqttHaveConnect() }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mBodySelect).performClick()
        chooser.findViewById<View>(R.id.mStartBt).performClick()
        val collect = Robolectric.buildActivity(EegDataCollectActivity::class.java, shadowOf(chooser).nextStartedActivity).setup().visible().get()

        val data = ByteArrayOutputStream()
        Devices.waitFor("the collection ends", 60_000, { Devices.texts(collect) + " / " + seen.map { it.first } + model.received.map { it.toHex() } }) {
            Devices.texts(collect).contains("静息态脑电（采集完成）") && model.streamed.size() > 0 &&
                data.apply { reset(); seen.filter { it.first == "2" }.forEach { write(it.second) } }.size() == model.streamed.size()
        }
        // the finished collection without the failure panel's retry, cancel and contact
        assertTrue(collect.findViewById<View>(R.id.mToUpLoad).isShown && !collect.findViewById<View>(R.id.mFinalRetryBt).isShown &&
            !collect.findViewById<View>(R.id.mCancelBt).isShown && !collect.findViewById<View>(R.id.mAlertTv2).isShown)
        // its still heart drawn and laid out: 采集完成 on the screen under it
        val heart = collect.findViewById<android.widget.ImageView>(R.id.mHeartGif)
        Devices.waitFor("the still heart") { heart.drawable is android.graphics.drawable.BitmapDrawable && !heart.isLayoutRequested }
        val end = collect.findViewById<View>(R.id.mToUpLoad).run { IntArray(2).also { getLocationInWindow(it) }[1] + height }
        assertTrue("采集完成 ends at $end", end <= collect.window.decorView.height)
        // the scheme's settings reached the implant: two channels at 250 Hz, no acceleration
        assertEquals(250, model.eegRate)
        assertEquals(false, model.accelerationOn)
        val header = seen.first()
        assertEquals("1", header.first)
        assertEquals(128, header.second.size)
        assertEquals(user, String(header.second, 5, 32))
        assertArrayEquals(model.streamed.toByteArray(), data.toByteArray())
    }

    /** Collection is for the G106RS alone: another implant behind the controller is refused before its Bluetooth is opened. */
    @Test
    fun anotherImplantIsRefused() {
        val model = PinsDeviceModel().apply { ipgTypeCode = 12 }
        val collect = collectScreen("13800000038", model, "11:22:33:44:55:38")
        Devices.waitFor("the refusal", 30_000, { Devices.texts(collect) + model.received.map { it.toHex() } }) {
            Devices.texts(collect).contains("不满足采集条件")
        }
        assertTrue(Devices.texts(collect).contains("当前设备类型不支持此操作"))
        assertTrue(collect.findViewById<View>(R.id.mFinalRetryBt).isShown && !collect.findViewById<View>(R.id.mFinishBt).isShown)
        assertTrue(model.received.any { it.contentEquals(byteArrayOf(0x20)) })
        assertTrue(model.received.none { it.isNotEmpty() && it[0] == 0xD7.toByte() })
    }

    /** The parser service can't be reached when the G106RS is asked for its telemetry: the connection failure shows. */
    @Test
    fun unreachableParserShowsTheFailure() {
        val model = PinsDeviceModel().apply { ipgTypeCode = 29 }
        G106rsImplantStandIn(model).install()
        System.setProperty("http.proxyPort", java.net.ServerSocket(0).use { it.localPort }.toString())
        // the app's shared client may still hold a kept-alive connection to the stand-in from an earlier test
        com.torvitor.utils.OkHttpTools.getInstance().connectionPool().evictAll()
        val collect = collectScreen("13800000039", model, "11:22:33:44:55:39")
        Devices.waitFor("the failure", 30_000, { Devices.texts(collect) + model.received.map { it.toHex() } }) {
            Devices.texts(collect).contains("连接失败")
        }
        assertTrue(collect.findViewById<View>(R.id.mFinalRetryBt).isShown && !collect.findViewById<View>(R.id.mFinishBt).isShown)
    }

    /** A broker address the EMQX client can't be made from: the connect tells its listener the link is down. */
    @Test
    fun malformedBrokerIsReportedDown() {
        val url = System.getProperty("pins.mqtt.url")
        val states = CopyOnWriteArrayList<AppServerCommunicationState>()
        val stateImp = object : AppServerConnectStateImp() {
            override fun appServerCommunicationStateChange(state: AppServerCommunicationState) { states.add(state) }
        }
        System.setProperty("pins.mqtt.url", url.removePrefix("tcp://"))
        try {
            MqttConnectManager.init(RuntimeEnvironment.getApplication(), EmqxUtils.getAppServerConnectConfig())
            MqttConnectManager.connectMqtt(stateImp)
        } finally {
            System.setProperty("pins.mqtt.url", url)
            MqttConnectManager.removeConnectStateListener(stateImp)
        }
        assertEquals(listOf(AppServerCommunicationState.connecting, AppServerCommunicationState.disconnected), states)
    }

    /** The collection screen opened with the first scheme, the controller with [model] bound at [address]. */
    private fun collectScreen(phone: String, model: PinsDeviceModel, address: String): EegDataCollectActivity {
        val user = Devices.login(phone)
        Devices.grantAll()
        val controller = PinsBleDeviceStandIn(address, model)
        controller.install()
        SpTools.saveProp("KEY_PROGRAMER_MAC", controller.address)
        SpTools.saveProp("KEY_PROGRAMER_NAME", controller.name)
        val app = RuntimeEnvironment.getApplication()
        app.startService(Intent(app, CommandService::class.java))
        Devices.startServices()
        val scheme = Devices.post("pins-soft-api/v1/ipgLog/eeg/getSetting", "{}", user)["data"].asJsonArray[0].toString()
        // the scheme screen before it has the EMQX link up
        MqttConnectManager.init(app, EmqxUtils.getAppServerConnectConfig())
        MqttConnectManager.connectMqtt()
        val intent = Intent(app, EegDataCollectActivity::class.java).putExtra("eeg_type", scheme)
        return Robolectric.buildActivity(EegDataCollectActivity::class.java, intent).setup().get()
    }
}
