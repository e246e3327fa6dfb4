/*
 * Logs the result of the charge-parameter test. chargeParamsSequence passes an instance to
 * testR803ChargeParams, and each call writes the map and the error as two separate info lines.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

class ChargeParamsLogger :
    ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    override fun invoke(
        map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        // Uses plain toString rather than JSON, so a null map is logged as the text null, and the
        // error line follows on every call.
        PinsLogger.logInfo(map.toString())
        PinsLogger.logInfo(error.toString())
    }
}
