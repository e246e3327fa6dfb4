/*
 * Logs the result of s506_securityForDeviceType, which is the first step of securitySequence.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

internal object SecurityForDeviceTypeLogger :
    ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    override fun invoke(
        params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        // A null error is treated as success and the parameter map is logged. Otherwise only the
        // second component of errorCode is written.
        if (error == null)
            PinsLogger.logInfo("success=$params")
        else
            PinsLogger.logInfo("error=${error.errorCode.second}")
    }
}
