/*
 * Contract for IPG response reformers: each one exposes a mutable device type.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

interface PinsBLEIPGResReformer {
    var type: PinsBLEDeviceType
}
