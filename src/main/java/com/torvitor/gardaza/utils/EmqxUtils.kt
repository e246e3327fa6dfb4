package com.torvitor.gardaza.utils

import android.app.Activity
import android.content.Context
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_communication.data.AppServerConnectionConfig
import com.torvitor.base_communication.emqx.MqttConnectManager
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils

/**
 * The app server's EMQX connection for the logged-in patient.
 */
class EmqxUtils {
    companion object {
        /**
         * The identity comes from the login name. The broker is the test one in every environment
         * but production; the setting gardaza.emqx.url replaces either.
         */
        fun getAppServerConnectConfig(): AppServerConnectionConfig {
            val loginName: String = SpTools.getString("KEY_LOGIN_NAME") ?: ""
            val userName = "examplecorp_patient_$loginName"
            val broker = if (RemoteSettingUtils.isTest()) "tcp://192.168.5.52:1883" else "tcp://mqtt.service.example:18443"
            return AppServerConnectionConfig(
                System.getProperty("gardaza.emqx.url", broker),
                userName,
                userName,
                userName + "examplecorp"
            )
        }

        /**
         * Connects to the broker unless a connection is already up.
         */
        fun initEMQX(context: Context) {
            ThreadUtils.runOnNewThread {
                if (!MqttConnectManager.mqttHaveConnect()) {
                    MqttConnectManager.init(context as Activity, getAppServerConnectConfig())
                    MqttConnectManager.connectMqtt()
                }
            }
        }
    }
}
