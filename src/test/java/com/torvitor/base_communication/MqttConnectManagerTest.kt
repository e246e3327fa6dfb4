package com.torvitor.base_communication

import com.torvitor.base_communication.data.AppServerCommunicationImp
import com.torvitor.base_communication.data.AppServerCommunicationState
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.data.AppServerConnectionConfig
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.base_communication.emqx.SendMessageInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Publish and receive through MqttConnectManager against a mosquitto broker on loopback, which
 * the test starts on a free port. The config names a remote broker; the pins.mqtt.url setting
 * points it at the local one.
 */
@RunWith(RobolectricTestRunner::class)
class MqttConnectManagerTest {
    private lateinit var broker: Process
    private var port = 0

    @Before
    fun startBroker() {
        port = ServerSocket(0).use { it.localPort }
        broker = ProcessBuilder("/usr/sbin/mosquitto", "-p", port.toString()).redirectErrorStream(true).start()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            try {
                Socket("127.0.0.1", port).close(); break
            } catch (e: Exception) {
                Thread.sleep(50)
            }
        }
        System.setProperty("pins.mqtt.url", "tcp://127.0.0.1:$port")
    }

    @After
    fun stopBroker() {
        MqttConnectManager.disconnect()
        System.clearProperty("pins.mqtt.url")
        broker.destroy()
        broker.waitFor(5, TimeUnit.SECONDS)
    }

    @Test
    fun publishedMessageComesBackOnTheSubscribedTopic() {
        val states = LinkedBlockingQueue<AppServerCommunicationState>()
        val received = LinkedBlockingQueue<Pair<String, String>>()
        MqttConnectManager.addDataListener(object : AppServerCommunicationImp() {
            override fun appServerCommunicationReceive(data: String, topic: String) {
                received.add(topic to data)
            }
        })
        MqttConnectManager.init(
            RuntimeEnvironment.getApplication(),
            AppServerConnectionConfig("tcp://mqtt.service.example:18443", "patient_1", "patient_1", "patient_1/will")
        )
        MqttConnectManager.connectMqtt(object : AppServerConnectStateImp() {
            override fun appServerCommunicationStateChange(state: AppServerCommunicationState) {
                states.add(state)
            }
        })
        // "connecting" is reported when connect returns, "connected" by the client's callback.
        var state = states.poll(10, TimeUnit.SECONDS)
        if (state == AppServerCommunicationState.connecting) state = states.poll(10, TimeUnit.SECONDS)
        assertEquals(AppServerCommunicationState.connected, state)
        assertTrue(MqttConnectManager.mqttHaveConnect())

        MqttConnectManager.subScribe("eeg/patient_1")
        MqttConnectManager.sendMessage("wave".toByteArray(), "eeg/patient_1", listOf(SendMessageInfo("Type", "2")))
        assertEquals("eeg/patient_1" to "wave", received.poll(10, TimeUnit.SECONDS))

        MqttConnectManager.disconnect()
        assertFalse(MqttConnectManager.mqttHaveConnect())
    }
}
