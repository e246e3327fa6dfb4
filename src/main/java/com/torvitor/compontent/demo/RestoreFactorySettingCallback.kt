/*
 * Stateless singleton that logs a factory-reset response map as JSON and the error code's second
 * element. It takes no other action, so success and failure both end in the same two log lines.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

internal object RestoreFactorySettingCallback :
    Function2<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?, Unit> {

    override fun invoke(
        info: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        PinsLogger.logInfo("info：${JsonTools.toString(info)}")
        PinsLogger.logInfo("error:${error?.errorCode?.second}")
    }
}
