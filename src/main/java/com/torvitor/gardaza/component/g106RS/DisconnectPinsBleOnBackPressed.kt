/*
 * Makes the same two disconnect calls as the back-confirm function: controller first, then IPG.
 */
package com.torvitor.gardaza.component.g106RS

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE

/**
 * 返回键：断开体外设备与 IPG。
 */
internal fun disconnectPinsBleOnBackPressed() {
    PinsBLE.shared.disconnectController()
    PinsBLE.shared.disconnectIPG()
}
