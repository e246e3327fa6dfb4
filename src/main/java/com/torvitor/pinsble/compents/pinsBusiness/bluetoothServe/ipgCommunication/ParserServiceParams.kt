package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType

/**
 * 专门用于 ParserServer处理 的输入数据类
 */
data class ParserServiceParams(
    /**
     * 用于标识指令的类型。
     * */
    var cmdType: PinsBLEIPGInsType,

    /**
     * 指令的参数。
     * */
    var args: Map<String, Any?>,

    /**
     * 操作类型。
     */
    var operationType: Int = 0
)
