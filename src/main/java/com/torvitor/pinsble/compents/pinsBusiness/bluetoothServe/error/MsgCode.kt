/*
 * Parser message code strings, matching PinsBLEParserError's msg_code 32 and 33 cases.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

internal enum class MsgCode(val value:String) {
    eos_Low_battery("Msg32"), // EOS电量低
    parameter_exceeds_limit("Msg33"), // 参数超出范围
}
