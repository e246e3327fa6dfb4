/*
 * Turns on both the chargeOnOff and ipgOnOff security flags through PinsBLE.shared and reports the
 * outcome through ChargerSecurityLogger.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.SetChargerBluetoothSecuritySwitch

suspend fun chargerSecuritySequence() {
    PinsBLE.shared.SetChargerBluetoothSecuritySwitch(
        chargeOnOff = true,
        ipgOnOff = true,
        function = ChargerSecurityLogger
    )
}
