/*
 * Errors raised when device state has changed: voltage, flag, program group, stimulation switch,
 * indicator, battery status or sessionId. Each is mapped by an exhaustive errorCode to a Pair of a
 * distinct code string and message text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class PinsBLEParserErrorBefore : PinsBLEError {

    voltageChange, // 电压发生变化
    flagChange, // 标志发生变化
    currentGroupChange, // 程序组发生变化
    stimChnage, // 刺激开关发生变化
    indicatorChange, // 指示灯发生变化
    batteryStatusChange, // 电池状态发生变化
    sessionIdChange; // sessionId发生变化


    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {
        voltageChange -> Pair("03000007", "电压发生变化")
        flagChange -> Pair("03000008", "标志发生变化")
        currentGroupChange -> Pair("03000009", "程序组发生变化")
        stimChnage -> Pair("03000010", "刺激开关发生变化")
        indicatorChange -> Pair("03000011", "指示灯发生变化")
        batteryStatusChange -> Pair("03000012", "电池状态发生变化")
        sessionIdChange -> Pair("03000013", "sessionId发生变化")
    }
}
