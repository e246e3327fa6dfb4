package com.torvitor.gardaza.component.remotectrl.business

/**
 * Message envelope: Type takes an MqttCollectType value and Data holds a nested JSON string.
 */
data class CollectEegMqtt(
    var Type: Int,
    var Data: String,
    val ReqId: Int? = null,
    val CmdType: String = ""
)
