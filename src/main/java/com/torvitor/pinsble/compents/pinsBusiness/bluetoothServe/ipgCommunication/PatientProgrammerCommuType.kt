/*
 * Three communication-type constants with no attached values; their ordinals follow declaration
 * order.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

enum class PatientProgrammerCommuType {
    PPM,
    BLE,
    PPMBLE,
}
