/*
 * Extension functions on PinsBLEDevice that pick the discovered GATT service a command should go
 * through, and update the device from IPG info. pickService maps the command type to a service
 * UUID supplied by deviceType. It then scans bleServiceList for an entry whose serviceId string
 * equals that UUID's text, logging and returning null when none matches. updateIpgInfo replaces
 * deviceType, so pickService calls made after it resolve UUIDs from the new type.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension

import android.os.ParcelUuid
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Branch order matters only for routing. Every branch returns the first matching list entry,
 * because the return inside the inline forEach exits pickService itself. The exception is
 * bluetoothSetting, which returns a newly built service object.
 */
fun PinsBLEDevice.pickService(programType: PinsBLECommandOperatorType): PinsBLEService? {

    // Reads and clears of LFP and monitor data are routed to the collection service rather than
    // the transparent one.
    val transparentTypes = listOf(
        PinsBLECommandOperatorType.lfpRead,
        PinsBLECommandOperatorType.monitorDataRead,
        PinsBLECommandOperatorType.monitorDataIndex,
        PinsBLECommandOperatorType.monitorDataClear
    )
    // Only the charge notification command goes to the notification service.
    val trasmitionTyps = listOf(
        PinsBLECommandOperatorType.chanrge_notification
    )

    if (transparentTypes.contains(programType)) {
        // The match is plain string equality, so serviceId must be stored in the same text form
        // that ParcelUuid.toString produces.
        val uuidstring = this.deviceType.collectionServiceUUID().toString()

        bleServiceList.forEach {
            if (it.serviceId == uuidstring) {
                return it
            }
        }

        // The anonymous object's enclosingMethod supplies the enclosing method's name as the log
        // tag. Each miss below logs the same way.
        PinsBLELogUtils.share.PinsBLELog(
            msg = object {}.javaClass.enclosingMethod.name,
            message = "没有找到需要的采集服务,serviceId:${uuidstring}",
            logInfo = linkedMapOf("programType " to programType)
        )

        return null

    } else if (trasmitionTyps.contains(programType)) {

        val serviceId = this.deviceType.notificationServiceUUID().toString()

        bleServiceList.forEach {
            if (it.serviceId == serviceId) {
                return it
            }
        }
        PinsBLELogUtils.share.PinsBLELog(
            msg = object {}.javaClass.enclosingMethod.name,
            message = "没有找到需要的通知服务,serviceId:${serviceId}",
            logInfo = linkedMapOf("programType " to programType)
        )
        return null

    } else if (programType == PinsBLECommandOperatorType.securityAuthForIPG) {//IPG安全认证
        // IPG and charger authentication both look up securityServiceUUID; the two branches differ
        // only in their log text.
        val serviceId = this.deviceType.securityServiceUUID().toString()
        bleServiceList.forEach {
            if (it.serviceId == serviceId) {
                return it
            }
        }

        PinsBLELogUtils.share.PinsBLELog(
            msg = object {}.javaClass.enclosingMethod.name,
            message = "没有找到需要的刺激器安全认证服务,serviceId:${serviceId},programType:${programType}",
        )
        return null

    } else if (programType == PinsBLECommandOperatorType.securityAuthForCharger) {//Charger安全认证
        val serviceId = this.deviceType.securityServiceUUID().toString()
        bleServiceList.forEach {
            if (it.serviceId == serviceId) {
                return it
            }
        }

        PinsBLELogUtils.share.PinsBLELog(
            msg = object {}.javaClass.enclosingMethod.name,
            message = "没有找到需要充电器的安全认证服务,serviceId:${serviceId}",
            logInfo = linkedMapOf("programType " to programType)
        )
        return null

    } else if (programType == PinsBLECommandOperatorType.bluetoothSetting) {

        // The UUID is nullable here, so device types with no such service return null before any
        // search.
        val bluetoothSettingServiceParcelUuid: ParcelUuid? =
            this.deviceType.bluetoothSettingServiceUUID()
        val bluetoothSettingServiceUUID = bluetoothSettingServiceParcelUuid?.toString()
        if (bluetoothSettingServiceUUID == null) {
            PinsBLELogUtils.share.PinsBLELog(
                msg = object {}.javaClass.enclosingMethod.name,
                message = "当前型号没有定义蓝牙连接参数服务,deviceType:${this.deviceType.name}",
            )
            return null
        }

        //蓝牙连接参数通道是特殊通道,这个需要直接定义,并执行设置
        val bluetoothParameterCharacteristic =
            PinsBLEService.bluetoothParameterCharacteristicMap[bluetoothSettingServiceParcelUuid]
                ?.toString()

        // The characteristic comes from a fixed map keyed by the service ParcelUuid, not from the
        // discovered characteristics. An unmapped service therefore yields null even if the device
        // exposes it.
        if (bluetoothParameterCharacteristic == null) {//没有找到特征
            PinsBLELogUtils.share.PinsBLELog(
                msg = object {}.javaClass.enclosingMethod.name,
                message = "没有找到蓝牙连接参数特征,serviceId:$bluetoothSettingServiceUUID",
            )

            return null

        } else {//找到了特征
            // The matching entry is not returned directly. A new PinsBLEService is built from its
            // service, with a copied characteristics list and the mapped characteristic set for
            // both reading and writing. This keeps the entry in bleServiceList unchanged.
            bleServiceList.forEach {
                if (it.serviceId == bluetoothSettingServiceUUID) {
                    val service = PinsBLEService(it.service)
                    val characteristicsList = it.characteristicsList.toMutableList()
                    service.characteristicsList = characteristicsList
                    service.readCharacteristic = bluetoothParameterCharacteristic
                    service.writeCharacteristic = bluetoothParameterCharacteristic
                    return service
                }
            }

            PinsBLELogUtils.share.PinsBLELog(
                msg = object {}.javaClass.enclosingMethod.name,
                message = "没有找到需要的蓝牙连接参数服务,serviceId:${bluetoothSettingServiceUUID}",
                logInfo = linkedMapOf("programType " to programType)
            )
            return null
        }


    } else { //默认返回 透传通道服务 , 如果没有找到就返回null
        // Any command type not listed above, including ones added later to
        // PinsBLECommandOperatorType, falls through to the transparent service.
        val serviceId = this.deviceType.transparentServiceUUID().toString()

        bleServiceList.forEach {
            if (it.serviceId == serviceId) {
                return it
            }
        }
        PinsBLELogUtils.share.PinsBLELog(
            msg = object {}.javaClass.enclosingMethod.name,
            message = "没有找到需要的透传服务,serviceId:${serviceId}",
            logInfo = linkedMapOf("programType " to programType)
        )
        return null
    }
}


/**
 * Adopts the type reported in the IPG info and sets deviceAgreement to OK200, with no check on the
 * info's contents.
 */
fun PinsBLEDevice.updateIpgInfo(ipgInfo: PinsBLEIpgInfo) {
    this.deviceType = ipgInfo.ipgType
    this.deviceAgreement = PinsBLEAgreement.OK200
}
