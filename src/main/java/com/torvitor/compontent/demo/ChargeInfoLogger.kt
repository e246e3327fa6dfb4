/*
 * Logs a charge-info result with PinsLog. It writes the parameter map and then a fixed line saying
 * that getting charge info has finished.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

/**
 * Unlike the other loggers here, the map parameter is non-null, so this object fits only callers
 * whose function type takes a non-null map.
 */
internal object ChargeInfoLogger :
    ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError?) -> Unit) {
    override fun invoke(param: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, error: PinsBLEError?) {
        PinsLog.log(param)
        PinsLog.log("获取充电信息结束")
    }
}
