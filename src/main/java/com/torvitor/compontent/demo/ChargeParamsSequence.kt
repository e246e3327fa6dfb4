/*
 * Runs the R803 charge-parameter test on PinsBLE.shared, with a fresh ChargeParamsLogger as its
 * result callback.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testR803ChargeParams

suspend fun chargeParamsSequence() {
    PinsBLE.shared.testR803ChargeParams(ChargeParamsLogger())
}
