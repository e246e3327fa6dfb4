/*
 * Gson-mapped mode-change payload: the annotations bind capitalised keys such as Mode and
 * StopGatherCmd, as found innermost in collect_data_mode, and StopGatherCmd stays encoded JSON
 * text.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import com.google.gson.annotations.SerializedName

data class ModeSetting(
    @SerializedName("Mode") val mode: Int,
    @SerializedName("StopGatherCmd") val stopGatherCmd: String?,
    @SerializedName("MaxMQTTMessageSize") val maxMQTTMessageSize: Float,
    @SerializedName("MaxSendTimeWindow") val maxSendTimeWindow: Int,
    @SerializedName("TeleId") val teleId: Int,
    @SerializedName("FileHeaderAppendData") val fileHeaderAppendData: IntArray? = null
)
