/*
 * Reports deviceNotConnect to the optional completion callback with no IPG info or map. If the
 * callback is null, the call does nothing.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.PinsBLEError

internal fun getExceptionEventBody2(
    completion: ((
        PinsBLEIpgInfo?,
        Map<String, Any>?,
        PinsBLEError?,
    ) -> Unit)?,
) {
    completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
}
