/*
 * Runs three security steps on PinsBLE.shared in a fixed order. The device-type security call
 * comes first, then pairing with the patient programmer, then s506_security, and each call that
 * takes a callback reports to its own logger.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pairPateintProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.s506_security
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.s506_securityForDeviceType

suspend fun securitySequence() {
    PinsBLE.shared.s506_securityForDeviceType(
        function = SecurityForDeviceTypeLogger
    )
    // Blocks the current thread for 2 seconds before pairing, and for 6 seconds after it before
    // s506_security.
    Thread.sleep(2000)
    PinsBLE.shared.pairPateintProgrammer()
    Thread.sleep(6000)
    PinsBLE.shared.s506_security(
        function = ChargerSecurityLogger
    )
}
