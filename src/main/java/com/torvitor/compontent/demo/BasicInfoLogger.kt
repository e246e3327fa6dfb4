/*
 * Logs the outcome of the basic-info test. basicInfoSequence hands an instance to
 * testR803BasicInfo as a function that takes the reply map and an error, and either one may be
 * null.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

/**
 * Implements the Kotlin function type directly, so an instance can be passed anywhere a
 * two-argument lambda is expected.
 */
class BasicInfoLogger :
    ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    override fun invoke(
        map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        // Every call writes two lines, the map through JsonTools.toString and then the error,
        // whether or not an error is present.
        PinsLogger.logInfo(JsonTools.toString(map))
        // Kotlin's nullable toString writes the text null when no error is given.
        PinsLogger.logInfo(error.toString())
    }
}
