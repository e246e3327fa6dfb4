/*
 * Bundles ipgType, ipgMac and ipgSerial into one read-only value compared field by field.
 */
package com.torvitor.pinsble.utils

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

data class BLEOnlySetting(
    val ipgType: PinsBLEDeviceType,
    val ipgMac: String,
    val ipgSerial: String
)
