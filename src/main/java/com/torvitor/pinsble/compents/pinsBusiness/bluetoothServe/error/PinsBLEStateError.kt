/*
 * Holds the nine Bluetooth availability and permission failures, and errorCode maps each one to
 * the same code and description that PinsBLEProgramError gives its like-named constant.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class PinsBLEStateError: PinsBLEError {
    bleUnsupported,
    bleNotInit,
    blePoweredOff,
    bleUnauthorized,
    noScanPermission,

    noConnectPermission,
    noCoarseLocationPermission,
    noFineLocationPermission, bleReseting;

    /**
     * Forwards to the body PinsBLEError gives this overload, as the other error enums do.
     */
    override fun equals(error: PinsBLEError):Boolean {
        return super<PinsBLEError>.equals(error)
    }

    override val errorCode: Pair<String, String>
        get() = when(this){
            /// 状态检查
            bleUnsupported -> "01120003" to "蓝牙不支持"
            bleNotInit -> "01120001" to "蓝牙未初始化"
            blePoweredOff -> "01120005" to "蓝牙开关关闭"
            bleUnauthorized -> "01120004" to "蓝牙未授权"
            noScanPermission -> "01120006" to "没有扫描权限"
            noConnectPermission -> "01120008" to "没有蓝牙连接权限"
            noCoarseLocationPermission -> "01120009" to "没有粗略定位权限"
            noFineLocationPermission -> "01120010" to "没有精确定位权限"
            // Codes run 01120001 to 01120010 with no 01120007, and bleReseting, declared last,
            // takes 01120002.
            bleReseting -> "01120002" to "蓝牙重置"
        }
}
