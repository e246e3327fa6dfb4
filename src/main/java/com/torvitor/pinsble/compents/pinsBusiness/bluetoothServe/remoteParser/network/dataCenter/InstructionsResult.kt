/*
 * Carries a result code, message, body, origin string and nullable new parameters, all defaulting
 * to zero or empty.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter

data class InstructionsResult(
    val result_code: Int = 0,
    val result_msg: String = "",
    val result_body: String = "",
    val result_origin: String = "",
    val new_parameters:String? = ""
)
