package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * Only Type and Data are required; ReqId defaults to null and CmdType to empty. Type and Data stay
 * mutable after creation.
 */
data class CollectEegMqtt(
    var Type: Int,
    var Data: String,
    val ReqId: Int? = null,
    val CmdType: String = ""
)
