/*
 * Calls testControlChargeTestInfo with true on shared PinsBLE, passing no callback and reading no
 * result.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testControlChargeTestInfo

class ChargeTestInfoJob {
    suspend fun run() {
        PinsBLE.shared.testControlChargeTestInfo(true)

    }
}
