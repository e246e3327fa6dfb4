/*
 * Plain data holder for a mode change's settings; no logic of its own.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.data

data class ModeSetting(
    val Mode: Int,
    val StopGatherCmd: String?,
    val MaxMQTTMessageSize: Float,
    val MaxSendTimeWindow: Int,
    val TeleId: Int
)
