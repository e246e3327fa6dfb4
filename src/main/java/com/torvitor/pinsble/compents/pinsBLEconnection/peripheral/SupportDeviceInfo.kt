package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType

/**
 * This is a single top-level list shared by every PinsBLE. Entries are compared to
 * PinsBLEDeviceType names.
 */
var supportIpgList: List<String> = emptyList()

fun PinsBLE.setSupportDeviceInfo(values: List<String>) {
    supportIpgList = values
}

fun PinsBLE.getSupportDevice(appType: PinsBLEAppType, deviceType: PinsBLEDeviceType): Boolean {
    when (appType) {
        // Until setSupportDeviceInfo runs, the list is empty, so s5010 rejects every device type.
        PinsBLEAppType.s5010 ->     return supportIpgList.contains(deviceType.name)
        else ->     return true
    }
}
