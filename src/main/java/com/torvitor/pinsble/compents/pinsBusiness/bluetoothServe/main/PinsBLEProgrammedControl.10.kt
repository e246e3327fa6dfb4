package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.onOberserveValueForCharictristic
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PLSPatientProgrammerNotificationType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.DeviceRequestBaseInfoResponseReformerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

// This file holds part of the PinsBLE extension helpers that handle charging and
// battery notifications from the patient programmer, and observe the IPG connection state.

/**
 * 其他，监听充电状态
 */
suspend fun PinsBLE.onObserveChargeValueChange(
    completion: (
        num: Int,
        data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>
    ) -> Unit
) {
    // If the map has no entry for this service, toString gives the text "null" as the UUID.
    val uuid =
        PinsBLEService.readCharacteristicMap[PinsBLEService.ff07ServiceUUID].toString()
    onOberserveValueForCharictristic(
        ipgCommService,
        uuid, patientProgrammer
    ) {
        val intCommand = PinsBLEUtils.byteArrayToUnsignedIntArray(it)
        // Both the empty-array check (first) and the indexes 1 to 4 throw if the notification is
        // shorter than five values, so every battery notification must carry at least five.
        val firtCommand = intCommand.first()

        // 电量通知
        if (firtCommand == PLSPatientProgrammerNotificationType.batteryLevelNotificationConst.rawValue) {
            // 电量
            val battery = intCommand[1]
            val lowBattery = intCommand[2]
            val nonBattery = intCommand[3]
            val coilStatus = intCommand[4]
            patientProgramService.commandFactory?.let {
                // A battery value above 100 is not stored, so the previous battery entry stays in
                // the map while the other three status entries are still overwritten.
                if (battery <= 100) {
                    it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.battery] =
                        ParserInfo(
                            origin = intArrayOf(intCommand[1]),
                            explain = "$battery%"
                        )
                }
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.lowBatteryStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[2]),
                        explain = lowBattery
                    )
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.nonBatteryStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[3]),
                        explain = nonBattery
                    )
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[4]),
                        explain = coilStatus
                    )
            }

            // Unlike the other branches, this one calls completion only when the factory and its
            // map exist; otherwise the battery notification is dropped silently.
            if (patientProgramService.commandFactory?.reformedInfo != null) completion.invoke(
                firtCommand,
                patientProgramService.commandFactory!!.reformedInfo!!
            )
        } else if (firtCommand == PLSPatientProgrammerNotificationType.chargingStatusNotificationConst.rawValue) {
            // 获取患者程控仪设备类型
            val deviceType =
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
            // 更新数据
            val reformedInfo =
                DeviceRequestBaseInfoResponseReformerFactory.init(
                    deviceType
                ).reformChargeStatusData(it)
            // putAll merges into the shared map, so keys absent from this notification keep their
            // earlier values; with no factory the update is lost but completion still runs with an
            // empty map.
            patientProgramService.commandFactory?.reformedInfo?.putAll(reformedInfo)
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
            // The error code is the first value of its origin; a missing key or empty origin gives
            // null and no log. It is logged after completion has run.
            val error = reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ipgChargeErrorCode)?.origin?.first()
            if (error != null && error > 0) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingStatusNotificationConst.noticeName + " 异常",
                    params = linkedMapOf(
                        "error" to error,
                        "value" to it.toHexStringWithFormat()
                    )
                )
            }

        } else if (firtCommand == PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.rawValue) {
            // 获取患者程控仪设备类型
            val deviceType =
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
            // 更新数据
            val reformedInfo =
                DeviceRequestBaseInfoResponseReformerFactory.init(
                    deviceType
                ).reformChargeTestInfo(it)
            patientProgramService.commandFactory?.reformedInfo?.putAll(reformedInfo)
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
            val error = reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.errorType)?.origin?.first()
            if (error != null && error > 0) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.noticeName + " 异常",
                    params = linkedMapOf(
                        "error" to error,
                        "value" to it.toHexStringWithFormat()
                    )
                )
            } else {
                // Details without an error are also logged at warning level, with the raw bytes in
                // hex.
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.noticeName.toString(),
                    params = linkedMapOf(
                        "value" to it.toHexStringWithFormat()
                    )
                )
            }
        } else {
            // An unrecognised first value changes nothing and passes the current map, or an empty
            // one, to completion.
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
        }
    }
}

/**
 * 重制充电设备操作对象
 */
fun PinsBLE.resetChargingEquipmentCommunicationObject() {
    patientProgrammerCommuicationObject = null
}

/**
 * 重制刺激仪操作对象
 */
fun PinsBLE.resetStimulatorCommunicationObject() {
    ipgCommuicationObject = null
}

/**
 * 监听IPG的连接状态
 */
fun PinsBLE.onObserveIPGConnectState(
    observer: Any,
    BLEStateListener: (PinsBLEResult<PinsBLEDevice, Any>) -> Unit
) {
    // With no bluetoothIpg the listener is not registered, and no error is reported.
    bluetoothIpg?.onBLEConnectionStateChange(observer, BLEStateListener)
}

/**
 * 删除IPG的连接状态监听者
 */
fun PinsBLE.removeObserveForIpgConnectState(observer: Any) {
    // The observer must be the same object that was passed when registering.
    bluetoothIpg?.offBLEConnectionStateChange(observer)
}
