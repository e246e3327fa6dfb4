/*
 * Logs that a device disconnect was seen, then stops the given PinsBLE and returns the Boolean
 * that stop() reports.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stop
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
监听设备断开需要关闭蓝牙
 */
internal suspend fun stopAfterDisconnect(
    ble: PinsBLE
): Boolean {
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "监听到设备连接断开，")
    return ble.stop()
}
