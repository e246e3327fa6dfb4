package com.torvitor.gardaza.component.remotectrl.business

/**
 * Property names match the keys of the mode payload in collect_data_mode, but TeleId has no key
 * there.
 */
data class ModeSetting(
    val Mode: Int,
    val StopGatherCmd: String?,
    val MaxMQTTMessageSize: Float,
    val MaxSendTimeWindow: Int,
    val TeleId: Int
)
