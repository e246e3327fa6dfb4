/*
 * Errors from the connection stage, from parameter checks through scanning, GATT setup and MTU or
 * interval changes. Each is mapped by errorCode to a Pair of a distinct code string and message
 * text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class PinsBLEConnectionError: PinsBLEError {

    connectParamsError, // 连接前发现体外设备Mac地址/设备id为空
    scanTimeout, // 扫描设备超时
    deviceNotConnect, // 发指令前发现设备未连接
    /**
     * The connect flow also returns this when a reported success carries no device, or when the
     * looped connect produces no result.
     */
    connectionFail, // 连接设备系统回调失败
    disconnectionFail, // 断连失败
    discoverServiceFail, // 获取服务列表失败
    discoverCharacteristicFail, // 获取特征列表失败
    serviceNotInit, // 服务未初始化
    characteristicNotInit, // 特征未初始化
    serviceOrCharacteristicNotFind, // 读写数据时 没在本地的特征列表中找到对应的服务或者特征
    /**
     * connectDevice returns this when setBLEMTU fails, replacing the underlying error.
     */
    changeMTUFail, // 修改MTU失败
    notifyCharacteristicFail, // 特征订阅失败
    peerRemovedPairingInformation, // ipg配对信息丢失
    changeBLEConnectionIntervalFail; // 修改BLE连接间隔失败

    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {

        // The branch order differs from the declaration order, which has no effect because the
        // when matches by constant. It is exhaustive, so any new constant needs a branch.
        connectParamsError -> Pair("01110002", "连接前发现体外设备MAC地址/设备id为空")
        scanTimeout -> Pair("01000001", "扫描设备超时连接设备超时")
        deviceNotConnect -> Pair("01140003", "发指令前发现设备未连接")
        connectionFail -> Pair("01000002", "连接设备系统回调失败")
        disconnectionFail -> Pair("01170012", "断连失败")
        discoverServiceFail -> Pair("01000003", "获取服务列表失败")
        discoverCharacteristicFail -> Pair("01000004", "获取服务特征列表失败")
        serviceNotInit -> Pair("01000005", "服务未初始化")
        characteristicNotInit -> Pair("01000006", "特征未初始化")
        serviceOrCharacteristicNotFind -> Pair("01170010", "读写数据时,没在本地的特征列表中找到对应的服务或者特征")
        notifyCharacteristicFail -> Pair("01000007", "特征订阅失败")
        changeMTUFail -> Pair("01000008", "修改MTU失败")
        peerRemovedPairingInformation -> Pair("01180003", "ipg配对信息丢失")
        changeBLEConnectionIntervalFail -> Pair("01000009", "修改BLE连接间隔失败")
    }
}
