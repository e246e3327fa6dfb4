/*
 * Gson maps the capitalised JSON keys to these fields. ReqId defaults to null and CmdType to an
 * empty string.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import com.google.gson.annotations.SerializedName

data class CollectEegMqtt(
    @SerializedName("Type") var type: Int,
    @SerializedName("Data") var data: String,
    @SerializedName("ReqId") val reqId: Int? = null,
    @SerializedName("CmdType") val cmdType: String = ""
)
