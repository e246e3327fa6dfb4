/*
 * Connection modes passed to connect as a set. loopConnectBindedDevice branches only on
 * BIND_DEVICE_SECURITY, which skips authentication.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe

enum class PinsBLEConnectOption{
    BIND_DEVICE_SECURITY, // 绑定设备认证码连接
    FIRST_TELEMETRY, // 首次遥测连接
    CONNECT_BIND_DEVICE, // 已绑定遥测连接
    CONNECT_BIND_DEVICE_WITH_CHARGE_PARAMS // 已绑定遥测连接,带充电参数
}
