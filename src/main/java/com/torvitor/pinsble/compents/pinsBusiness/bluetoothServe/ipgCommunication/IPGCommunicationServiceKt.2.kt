package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension.updateIpgInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

// In BLE-only mode, G108R/G1010R get the full handshake and the BLE security open command
// before security authentication; other setups succeed without sending anything.
private suspend fun IPGCommunicationService.prepareBLEOnlySecurity(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val ipgType = this.commandsFactory?.ipgInfo?.ipgType
    // A missing factory or ipgInfo leaves ipgType null, which matches neither model and so
    // succeeds without sending anything.
    if (this.checkIpgSettingType != CommunnicationSettingType.BLEOnly || (ipgType != PinsBLEDeviceType.G108R && ipgType != PinsBLEDeviceType.G1010R)) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式连接IPG完成，G108R/G1010R安全认证前直接通过蓝牙发送完整握手和无蓝牙安全激活指令", summaryState = SummaryState.USE_SUMMARY)
    val device = PinsBLE.shared.bluetoothIpg ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    // The handshake must succeed before the open command is sent; the first failure is returned as
    // is.
    val tempResult = sendFullHandShake(device)
    if (!tempResult.isSuccess()) return tempResult
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    val tempResult2 = sendBLEOnlyOpenIpgBle(device)
    if (!tempResult2.isSuccess()) return tempResult2
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    return tempResult2
}

private suspend fun IPGCommunicationService.sendBLEOnlyOpenIpgBle(bluetoothIpg: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val commandsFactory = this.commandsFactory ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    val command = commandsFactory.openBLEForIpg(false) ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    // The single command goes in as one group of one, so the baler frames exactly one packet set.
    val commands = bluetoothIpg.deviceAgreement.createCommandBaler().reform(listOf(listOf(command)))
    return PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.closeBLESecurityForIPG)
}

/**
 * A missing command factory or an unbound device yields false, so the caller reports success
 * without fetching metadata.
 */
private fun IPGCommunicationService.checkNeedOpenBluetooth(): Boolean {
    val commandsFactory = this.commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "指令工厂不存在")
        return false
    }
    val bindDevice = PinsBLE.shared.patientProgramService.bindDevice ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备失败，设备未绑定")
        return false
    }
    // In BLE-only mode the PPM communication checks are skipped, so only BLE support and a non-IPG
    // bound device decide.
    return if (this.checkIpgSettingType == CommunnicationSettingType.BLEOnly) {
        commandsFactory.ipgInfo.ipgType.supportedBLE() && !bindDevice.type.isIpg()
    } else {
        commandsFactory.ipgInfo.ipgType.supportedBLE() && PinsBLE.shared.communicationType  != PatientProgrammerCommuType.PPM && !bindDevice.type.isIpg() && this.checkIpgSettingType != CommunnicationSettingType.PPM
    }
}

suspend fun IPGCommunicationService.onConnectIPGFinished(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Outside BLE-only mode nothing is sent here; metadata is fetched only when Bluetooth has to
    // be opened, and its failure is passed on with no result info.
    if (this.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        if (checkNeedOpenBluetooth()) {
            val getProtocalMetaInfo = getProtocalMetaInfo(options)
            if (!getProtocalMetaInfo.isSuccess()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "首次遥测，获取元数据失败，${PinsBLEErrorDescription(getProtocalMetaInfo.error)}", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, getProtocalMetaInfo.error)
            }
        }
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    val device = PinsBLE.shared.bluetoothIpg
    if (device == null || device.hasBeenConnected == false) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式发送握手失败，刺激器未连接", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // The id is read before the handshake and written back after it only when non-empty; an empty
    // id leaves whatever the handshake left in ipgInfo.
    val bluetoothId = this.commandsFactory?.ipgInfo?.deviceId ?: ""
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式开始向刺激器发送握手,${device.deviceShortInfo()}", summaryState = SummaryState.USE_SUMMARY)

    val tempResult = sendFullHandShake(device)
    if (!tempResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式完整握手失败，${PinsBLEErrorDescription(tempResult.error)}", summaryState = SummaryState.USE_SUMMARY)
        return tempResult
    }
    // ipgInfo is pushed to the device only after a successful handshake; with no factory this step
    // is skipped.
    this.commandsFactory?.ipgInfo?.let { 
        if (bluetoothId.isNotEmpty()) {
            it.deviceId = bluetoothId
        }
        device.updateIpgInfo(it)
    }
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式完整握手成功，开始按刺激器型号获取元数据", summaryState = SummaryState.USE_SUMMARY)

    val result = getProtocalMetaInfo(options)
    if (!result.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式获取元数据失败，${PinsBLEErrorDescription(result.error)}", summaryState = SummaryState.USE_SUMMARY)
        return result
    }
    // Prefers the metadata result's info and falls back to the handshake's info when the metadata
    // result carries none.
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result.resultInfo ?: tempResult.resultInfo)
}
