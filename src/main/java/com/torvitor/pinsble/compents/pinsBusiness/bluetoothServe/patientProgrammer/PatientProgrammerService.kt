package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEScanConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IBluetoothService
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/// 充电器服务

class PatientProgrammerService : IBluetoothService {
    var commandFactory: PinsBLEPatientProgrammerCommandFactory? = null

    var maxLoop = 3

    var lastReadBluetoothSecurityStatus: BluetoothSecurityStatus =BluetoothSecurityStatus.unknown


    /// 扫描设备

    suspend fun scanDevices(
        timeOut: Long = 15000L,
        function: ((devices: List<PinsBLEDevice>, isFinished: Boolean) -> Unit)?
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // This scan filters on the supported service list. scanDevice instead passes the caller's
        // scanConfig through unchanged.
        return PinsBLEConnectionManager.instance.startBluetoothDevicesDiscovery(
            PinsBLEScanConfig.Builder().apply {
                this.timeOut = timeOut
                services = PinsBLEService.Companion.supportedServiceArray
            }.build(),
            function = { deviceList, isFinished ->
                function?.invoke(deviceList, isFinished)
            }
        )

    }

    /// 扫描设备

    suspend fun scanDevice(
        timeOut: Long = 15000L,
        scanConfig: PinsBLEScanConfig,
        function: ((devices: List<PinsBLEDevice>, isFinished: Boolean) -> Unit)?
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        return PinsBLEConnectionManager.instance.startBluetoothDevicesDiscovery(
            scanConfig,
            function = { deviceList, isFinished ->
                function?.invoke(deviceList, isFinished)
            }
        )
    }

    fun stopScan() {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "主动停止扫描")
        PinsBLEConnectionManager.instance.forceStopScan()
    }

    /// 绑定设备
    /// - Parameters:
    ///   - deviceId: 蓝牙ID
    fun saveBind(
        deviceId: String, type: PinsBLEDeviceType, deviceSn: String, originName: String
    ) {
        // The argument order differs from this method: originName comes before type in the save
        // call.
        PinsBLEBindDevice.save(deviceId, originName, type, deviceSn)
    }

    /// 绑定设备列表
    /// - Parameters:
    ///   - deviceId: 蓝牙ID
    fun saveBindList(
        deviceId: String, type: PinsBLEDeviceType, deviceSn: String, originName: String
    ) {
        // This uses the same reordering as saveBind, with originName before type.
        PinsBLEBindDevice.saveList(deviceId, originName, type, deviceSn)
    }

    /// 绑定设备

    fun saveBind(
        deviceId: String, type: PinsBLEDeviceType
    ) {
        // This overload stores empty strings for the original name and serial number.
        PinsBLEBindDevice.save(deviceId, "", type, "")
    }

    /// 获取绑定设备
    fun getBindDevice(): PinsBLEBindDevice? {
        return PinsBLEBindDevice.binded()
    }

    /// 获取绑定设备列表
    fun getBindDeviceList(): List<PinsBLEBindDevice?> {
        // Entries in the returned list may be null, so callers must check each one.
        return PinsBLEBindDevice.bindedList()
    }


    /// 解绑设备
    fun unBindDevice() {
        PinsBLEBindDevice.unbind()
    }

    /**
     * This removes only the binding of the given device type. The parameterless overload calls
     * unbind with no type.
     */
    fun unBindDevice(deviceType: PinsBLEDeviceType) {
        PinsBLEBindDevice.unbind(deviceType)
    }


}
