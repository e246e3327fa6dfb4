/*
 * Calls the controller disconnect before the IPG disconnect, both on the shared Bluetooth
 * instance.
 */
package com.torvitor.gardaza.component.g106RS

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE

/** 断开体外设备与 IPG 的蓝牙连接 */
internal fun disconnectPinsBleAfterBackConfirm() {
    PinsBLE.shared.disconnectController()
    PinsBLE.shared.disconnectIPG()
}
