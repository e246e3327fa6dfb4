package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * Property names match the JSON keys in the change-mode requests. Equality compares
 * FileHeaderAppendData by array reference.
 */
data class ModeSetting(
    val Mode: Int,
    val StopGatherCmd: String?,
    val MaxMQTTMessageSize: Float,
    val MaxSendTimeWindow: Int,
    val TeleId: Int,
    val FileHeaderAppendData: IntArray? = null
)
