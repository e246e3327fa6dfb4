package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

// 自定义回调
val newCallBack: Function2<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError?, Unit> =
    { info, error ->
        PinsLogger.logInfo("success=${error == null}")
    }
