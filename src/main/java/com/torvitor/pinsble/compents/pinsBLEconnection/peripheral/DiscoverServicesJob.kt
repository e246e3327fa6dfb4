/*
 * Starts GATT service discovery, or returns null without a connection.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

/**
 * 扫描蓝牙内部设备的特征属性
 * */
internal fun discoverServicesJob(device: PinsBLEDevice): Boolean? {
    return device.bluetoothGatt?.discoverServices()
}
