package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.utils.PinsBLEOperatorResult

/**
 * 连接结果
 */
data class ConnectResult(
    /**
     * 已连接的程控仪设备
     */
    val patientProgrammer: PinsBLEDevice? = null,

    /**
     * 已连接的IPG设备
     */
    val bluetoothIpg: PinsBLEDevice? = null,

    /**
     * 用于连接的策略
     */
    val options: Set<PinsBLEConnectOption>? = null,

    /**
     * 操作结果信息
     */
    val opResult: PinsBLEOperatorResult? = null
)
