/*
 * Sends the charge status test request through shared PinsBLE; the callback discards the result
 * and error.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testchargestatus

class ChargeStatusTestJob {
    suspend fun run() {

        PinsBLE.shared.testchargestatus() { map, pinsBLEError ->
        }
    }
}
