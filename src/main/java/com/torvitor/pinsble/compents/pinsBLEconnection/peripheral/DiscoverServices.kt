/*
 * Logs a warning with the device's name and id, then hands off to initService.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLELogUtils

internal suspend fun PinsBLEDevice.discoverServices() {
    PinsBLELogUtils.share.PinsBLELogWaring(
        object {}.javaClass.enclosingMethod?.name,
        "发现服务,name:${name}mac:$deviceId"
    )
    initService()
}
