/*
 * Reports a failed prepare step by passing its error to the optional completion callback, with no
 * IPG info or data map. Nothing is logged here.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

internal fun getExceptionEventBody1(
    completion: ((
        PinsBLEIpgInfo?,
        Map<String, Any>?,
        PinsBLEError?,
    ) -> Unit)?,
    prepareResult: PinsBLEResult<IPGPrepareData, PinsBLEError>
) {
    completion?.invoke(null, null, prepareResult.error)
}
