/*
 * Mode-change settings nested in Type 5 messages: InsDataDemo's Mode 1 sample sets a stop command,
 * its Mode 2 sample sets null and zero limits.
 */
package com.torvitor.gardaza.component.remotectrl.business

import com.google.gson.annotations.SerializedName

data class ModeSetting(
    @SerializedName("Mode") val mode: Int,
    @SerializedName("StopGatherCmd") val stopGatherCmd: String?,
    @SerializedName("MaxMQTTMessageSize") val maxMQTTMessageSize: Float,
    @SerializedName("MaxSendTimeWindow") val maxSendTimeWindow: Int,
    @SerializedName("TeleId") val teleId: Int
)
