/*
 * Provides two loggers with the same body for a command code and its response map: a lambda value
 * and a Function2 object. They differ only in the map's value type. Map is covariant in its
 * values, so the object accepts maps with nullable or non-null ParserInfo, while the lambda
 * accepts only non-null values.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey

/**
 * 记录命令码及返回内容
 * */
val commandCodeLogger: (Int, Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>) -> Unit =
    { commandCode, value ->
        PinsLogger.logInfo("commandCode：$commandCode")
        PinsLogger.logInfo("value:${JsonTools.toString(value)}")
    }

object CommandCodeLogger : Function2<Int, Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo?>, Unit> {
    /**
     * 日志输出的实现
     * @param commandCode 返回的命令代码
     * @param value 返回的数据
     */
    override fun invoke(commandCode: Int, value: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo?>) {
        PinsLogger.logInfo("commandCode：$commandCode")   // 记录 commandCode 到工具类
        PinsLogger.logInfo("value:${JsonTools.toString(value)}")    // 转换 value 为字符串并记录
    }
}
