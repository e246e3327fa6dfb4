package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ConnectResult
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectBluetoothIpg
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

private val c703FirstTypes = setOf(
    PinsBLEDeviceType.G101ANEW,
    PinsBLEDeviceType.G101C,
    PinsBLEDeviceType.G102NEW,
    PinsBLEDeviceType.G104,
    PinsBLEDeviceType.G106,
    PinsBLEDeviceType.G107,
)

// 连接体外蓝牙设备流程
suspend fun IPGCommunicationService.connectBlueToothIPG(
    options: Set<PinsBLEConnectOption>,
    bindDevice: PinsBLEBindDevice,
    operatorType: PinsBLECommandOperatorType,
    timeout: Long
): PinsBLEResult<ConnectResult, PinsBLEError> {
    val service = this
    // Shadows the parameter so BLEOnly mode can raise it before connecting the IPG.
    var timeout = timeout
    var deviceId: String
    var sn: String
    var type: PinsBLEDeviceType
    var logTxt: String
    // step1 连接设备
    if (options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        // 首次遥测，连接前如IPG已连接则先断连
        deviceId = bindDevice.deviceId
        sn = bindDevice.sn
        type = bindDevice.type
        logTxt = "首次遥测,连接绑定设备，deviceType:$type"
        val currentBluetoothIpg = PinsBLE.shared.bluetoothIpg
        // On first telemetry a connected IPG is disconnected before the bound device is connected.
        // A held but unconnected IPG is only dropped.
        if (currentBluetoothIpg != null && currentBluetoothIpg.hasBeenConnected) {
            val tName = currentBluetoothIpg.deviceType.name
            PinsBLELogUtils.share.PinsBLELogWaring(
                logTxt = "首次遥测连接刺激器，当前IPG已连接，需要主动断连，deviceType:${tName}",
                stateTag = SummaryState.USE_SUMMARY
            )
            PinsBLE.shared.disconnectBluetoothIpg()
        } else {
            // Clears a stale, unconnected IPG reference so later steps cannot reuse it.
            PinsBLE.shared.bluetoothIpg = null
        }
    } else {
        // 重新遥测，从缓存获取目标设备；已连接则直接返回，未连接则继续连接
        val tmpTargetDevice = service.getTargetConnectedDevice(operatorType)
        if (tmpTargetDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(logTxt = "重新遥测，当前设备为空,返回设备信息丢失")
            // Re-telemetry depends on a cached target device. Without one the flow cannot know
            // what to connect.
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null, PinsBLEProgramError.notCacheIPGInfo
            )
        } else if (tmpTargetDevice.hasBeenConnected) {
            val tName = tmpTargetDevice.deviceType
            PinsBLELogUtils.share.PinsBLELogWaring(
                logTxt = "重新遥测,获取目标设备，设备已连接,deviceType:${tName}"
            )
            // An already connected target returns at once with the shared devices and no operator
            // result, skipping every later step.
            val result = ConnectResult(
                PinsBLE.shared.patientProgrammer, PinsBLE.shared.bluetoothIpg, options,
                null
            )
            return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
        } else {
            deviceId = tmpTargetDevice.deviceId
            // On re-telemetry the sn comes from the cached device's name.
            sn = tmpTargetDevice.name
            type = tmpTargetDevice.deviceType
            logTxt = "重新遥测,目标设备已存在，未连接，直接连接，deviceType:${type}"
        }
    }
    PinsBLELogUtils.share.PinsBLELogWaring(logTxt = logTxt, stateTag = SummaryState.START)
    // Captured before connecting so the identity check below can tell a newly connected programmer
    // from the one already held. If the connect step hands back the same instance, the
    // charge-parameter fetch is skipped.
    var lastPPM = PinsBLE.shared.patientProgrammer?.takeIf { it.hasBeenConnected }
    val resultObj = connectBindOrCurrentDevice(service, options, deviceId, sn, type, timeout)
    if (resultObj.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(resultObj.error)
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "step1 连接设备失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:$deviceId",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, resultObj.error)
    }
    // A success with no device in resultInfo is treated as deviceNotConnect.
    val ipg = resultObj.resultInfo as PinsBLEDevice?
    if (ipg == null) {
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "step1 连接设备失败，error:返回设备未空,deviceType:$deviceTypeName,deviceId:$deviceId",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null,
            PinsBLEConnectionError.deviceNotConnect
        )
    }
    // The connected device is stored by role: IPG types go to bluetoothIpg, everything else to
    // patientProgrammer.
    if (ipg.deviceType.isIpg) {
        PinsBLE.shared.bluetoothIpg = ipg
    } else {
        PinsBLE.shared.patientProgrammer = ipg
    }

    // Charge parameters are fetched only for a non-IPG device that differs from the previously
    // connected programmer, is a new charger or programmer type, and whose app type asks for them.
    var isNeedGetChargeParam = false
    // 仅对新连接的新型充电器/程控器且应用需要时获取充电参数
    if (ipg.deviceType.isIpg == false && lastPPM !== ipg && ipg.deviceType.isNewChargerOrProgrammer && PinsBLE.shared.appType.needGetChargeParam()) {
        isNeedGetChargeParam = true
    }
    if (isNeedGetChargeParam) {
        val patientProgrammerParamsResult = PinsBLE.shared.patientProgrammerParams()
        // The programmer is disconnected only if the shared slot still holds this device. The
        // error is returned whether or not a disconnect happened.
        if (patientProgrammerParamsResult.isSuccess.not()) {
            // 获取参数失败时断开当前程控器
            if (PinsBLE.shared.patientProgrammer === ipg) {
                PinsBLE.shared.disconnectPatientProgrammer()
            }
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null, patientProgrammerParamsResult.error
            )
        }
    }
    val finishedResult = onConnectFinished(
        service,
        options, ipg, isNeedGetChargeParam
    )
    if (finishedResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(finishedResult.error)
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，确认刺激器型号/发送程控指令失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:$deviceId",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, finishedResult.error)
    }
    // step2 连接刺激器或者继续绑定流程
    val bleFactory = service.commandsFactory
    // Without a command factory there is no ipgInfo to connect to, so the flow fails with
    // factoryNotInit.
    if (bleFactory == null) {
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，未初始化指令工厂，deviceType:$deviceTypeName,deviceId:$deviceId",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null,
            PinsBLEProgramError.factoryNotInit
        )

    }
    // Stops here with success when the IPG's Bluetooth needs no activation. Unlike the final
    // result, the operator result is passed through unfiltered.
    if (service.checkNeedOpenBluetooth().not()) {
        val tName = bleFactory.ipgInfo.ipgType.name
        val commType = PinsBLE.shared.communicationType.name
        val bindType = bindDevice.type.name
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，当前无需激活刺激器蓝牙，deviceType:$tName,communicationType:$commType,bindDeviceType:$bindType",
            stateTag = SummaryState.END_SUCCESS
        )
        val result = ConnectResult(
            PinsBLE.shared.patientProgrammer, PinsBLE.shared.bluetoothIpg, options,
            finishedResult.resultInfo as PinsBLEOperatorResult?,
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
    }

    // In BLEOnly mode the timeout becomes 60000 ms, whatever the caller passed. The new value also
    // applies to the BLE-only security call below.
    if (service.checkIpgSettingType == CommunnicationSettingType.BLEOnly
    ) {
        timeout = 60000
    }
    // The IPG is addressed by the command factory's ipgInfo, not by bindDevice, and is given an
    // empty sn.
    val ipgResult = connectIPG(
        service,
        options,
        bleFactory.ipgInfo.deviceId,
        "",
        bleFactory.ipgInfo.ipgType,
        timeout
    )
    if (ipgResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(ipgResult.error)
        val deviceTypeName = bleFactory.ipgInfo.ipgType
        val deviceIdString = bleFactory.ipgInfo.deviceId
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，连接刺激器失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:${deviceIdString}",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, ipgResult.error)
    }
    // step3 安全认证
    val prepareBLEOnlyOrResult = service.prepareBLEOnlySecurity()
    if (prepareBLEOnlyOrResult.isSuccess.not()) {
        val errorTitleString =
            PinsBLEErrorDescription(prepareBLEOnlyOrResult.error)
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "纯蓝牙模式安全认证前准备失败，${errorTitleString}",
            stateTag = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null, prepareBLEOnlyOrResult.error
        )
    }
    var ppmBLEsecurity: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>

    if (service.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        // 普通处理流程 ppm+ble
        ppmBLEsecurity = ppmBleSecurity(service, options);
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，当前为【类型2纯蓝牙方式】直接执行蓝牙安全认证",
            stateTag = SummaryState.USE_SUMMARY
        )
        // 纯蓝牙模式直接执行蓝牙安全认证
        ppmBLEsecurity = bleSecurity(service, options, timeout, 2)
    }
    if (ppmBLEsecurity.isSuccess.not()) {
        // A peer that removed its pairing information fails at once, with no BLE-only retry.
        if (ppmBLEsecurity.error == PinsBLEConnectionError.peerRemovedPairingInformation) {
            val errorTitleString =
                PinsBLEErrorDescription(ppmBLEsecurity.error)
            val deviceTypeName = bleFactory.ipgInfo.ipgType
            PinsBLELogUtils.share.PinsBLELogWaring(
                logTxt = "连接设备流程，ppm+ble安全认证失败，$errorTitleString,deviceType:$deviceTypeName",
                stateTag = SummaryState.END_FAIL
            )
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null,
                ppmBLEsecurity.error
            )
        }
        // Any other security error is retried once with bleSecurity, but only in non-BLEOnly mode.
        // In BLEOnly mode the first attempt was already bleSecurity, so its failure is final.
        val errorTitleString =
            PinsBLEErrorDescription(ppmBLEsecurity.error)
        val deviceTypeName = bleFactory.ipgInfo.ipgType
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，ppm+ble安全认证失败，$errorTitleString,deviceType:$deviceTypeName",
            stateTag = SummaryState.USE_SUMMARY
        )
        // 其他错误时改用纯蓝牙安全认证重试
        if (service.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
            ppmBLEsecurity = bleSecurity(service, options, timeout, 2);
        }
        if (ppmBLEsecurity.isSuccess.not()) {
            val methodName = object {}.javaClass.enclosingMethod?.name
            val deviceType =
                service.commandsFactory?.ipgInfo?.ipgType?.rawValue
            PinsBLELogUtils.share.PinsBLELog(
                methodName, "连接流程,纯蓝牙安全认证失败，${PinsBLEErrorDescription(ppmBLEsecurity.error)}",
                linkedMapOf(
                    "deviceType" to deviceType
                ),
                stateTag = SummaryState.END_FAIL
            )

            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null,
                ppmBLEsecurity.error
            )
        }
    }

    val methodName = object {}.javaClass.enclosingMethod?.name
    val deviceTypeName = PinsBLE.shared.bluetoothIpg?.deviceType?.name
    val hasBeenConnected = PinsBLE.shared.bluetoothIpg?.hasBeenConnected
    PinsBLELogUtils.share.PinsBLELogWaring(
        methodName, "结束连接流程,连接成功，deviceType:$deviceTypeName,hasBeenConnected:$hasBeenConnected",
        linkedMapOf(),
        stateTag = SummaryState.END_SUCCESS
    )
    // Runs after the success summary has been logged, yet a failure here still fails the whole
    // call.
    val finalResult = onConnectIPGFinished(service, options)
    if (finalResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(finalResult.error)
        PinsBLELogUtils.share.PinsBLELogWaring(
            logTxt = "连接设备流程，连接IPG完成后的操作失败，${errorTitleString}"
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, finalResult.error)
    }
    // Built from the devices returned by the two connect steps rather than from shared state. The
    // operator result is kept only when it carries a patientTelemetryStatus.
    val result = ConnectResult(
        resultObj.resultInfo as PinsBLEDevice?, ipgResult.resultInfo as PinsBLEDevice?, options,
        (finishedResult.resultInfo as PinsBLEOperatorResult?)?.takeIf {
            it.patientTelemetryStatus != null
        }
    )
    return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
}
