/*
 * Logs the outcome of charger security calls. It is shared by SetChargerBluetoothSecuritySwitch in
 * chargerSecuritySequence and by s506_security in securitySequence.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError

internal object ChargerSecurityLogger :
    ((Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    override fun invoke(
        params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
        error: PinsBLEError?
    ) {
        // A null error counts as success and the map is logged. Otherwise only the second
        // component of errorCode is logged, and the map is not written.
        if (error == null)
            PinsLogger.logInfo("success=$params")
        else
            PinsLogger.logInfo("error=${error.errorCode.second}")
    }
}
