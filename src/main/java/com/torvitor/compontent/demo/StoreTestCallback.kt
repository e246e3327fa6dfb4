/*
 * Stateless singleton callback for St506StoreTest that logs the response map as JSON and the error
 * code's second element.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

internal object StoreTestCallback :
    Function2<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?, Unit> {

    override fun invoke(
        info: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        // The map is logged even when error is set, so a failed response still shows whatever info
        // arrived.
        PinsLogger.logInfo("info：${JsonTools.toString(info)}")
        PinsLogger.logInfo("error:${error?.errorCode?.second}")
    }
}
