package com.torvitor.base_communication.emqx

import android.content.Context
import com.torvitor.base_communication.data.AppServerCommunicationImp
import com.torvitor.base_communication.data.AppServerConnectStateImp
import com.torvitor.base_communication.data.AppServerConnectionConfig
import org.eclipse.paho.mqttv5.common.packet.UserProperty

/**
 * The app's one EMQX connection. Listeners may be added before init; they are handed to each
 * client that init builds. The setting pins.mqtt.url (a system property) replaces the config's
 * broker URL, e.g. to reach a broker on this machine.
 */
object MqttConnectManager {
    var mqttConnectionClient: MqttConnectionClient? = null
        private set
    private val stateListeners = mutableListOf<AppServerConnectStateImp>()
    private val dataListeners = mutableListOf<AppServerCommunicationImp>()

    fun init(context: Context, config: AppServerConnectionConfig) {
        System.getProperty("pins.mqtt.url")?.let { config.brokerUrl = it }
        val client = MqttConnectionClient.getInstance(context, config)
        synchronized(this) {
            stateListeners.forEach { client.addAppServerConnectStateImp(it) }
            dataListeners.forEach { client.addAppServerCommunicationImp(it) }
        }
        mqttConnectionClient = client
    }

    /**
     * Blocks until the broker answers or the attempt fails.
     */
    fun connectMqtt() {
        mqttConnectionClient?.connect()
    }

    fun connectMqtt(stateImp: AppServerConnectStateImp) {
        addConnectStateListener(stateImp)
        connectMqtt()
    }

    fun mqttHaveConnect(): Boolean = mqttConnectionClient?.isConnected == true

    @Synchronized
    fun addConnectStateListener(listener: AppServerConnectStateImp) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
        mqttConnectionClient?.addAppServerConnectStateImp(listener)
    }

    @Synchronized
    fun removeConnectStateListener(listener: AppServerConnectStateImp) {
        stateListeners.remove(listener)
        mqttConnectionClient?.removeAppServerConnectStateImp(listener)
    }

    @Synchronized
    fun addDataListener(listener: AppServerCommunicationImp) {
        if (!dataListeners.contains(listener)) dataListeners.add(listener)
        mqttConnectionClient?.addAppServerCommunicationImp(listener)
    }

    @Synchronized
    fun removeDataListener(listener: AppServerCommunicationImp) {
        dataListeners.remove(listener)
        mqttConnectionClient?.removeAppServerCommunicationImp(listener)
    }

    /**
     * Messages on the topic reach the data listeners.
     */
    fun subScribe(topic: String) {
        mqttConnectionClient?.subScribe(topic, 0)
    }

    fun unSubScribe(topic: String) {
        mqttConnectionClient?.unSubScribe(topic)
    }

    fun sendMessage(data: ByteArray, topic: String, infos: List<SendMessageInfo> = listOf()) {
        mqttConnectionClient?.sendMessage(data, topic, infos.map { UserProperty(it.key, it.value) })
    }

    fun disconnect() {
        mqttConnectionClient?.disconnect()
        mqttConnectionClient = null
    }
}
