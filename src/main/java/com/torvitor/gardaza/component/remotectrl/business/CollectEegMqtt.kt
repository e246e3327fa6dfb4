/*
 * Gson-mapped message envelope: numeric Type, a Data string holding nested JSON, optional ReqId
 * and CmdType.
 */
package com.torvitor.gardaza.component.remotectrl.business

import com.google.gson.annotations.SerializedName

data class CollectEegMqtt(
    @SerializedName("Type") var type: Int,
    @SerializedName("Data") var data: String,
    @SerializedName("ReqId") val reqId: Int? = null,
    @SerializedName("CmdType") val cmdType: String = ""
)
