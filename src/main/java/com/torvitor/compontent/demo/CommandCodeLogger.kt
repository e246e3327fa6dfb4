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
