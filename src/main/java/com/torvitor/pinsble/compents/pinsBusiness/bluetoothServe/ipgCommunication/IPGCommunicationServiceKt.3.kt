package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectBluetoothIpg
import com.torvitor.pinsble.utils.CommunicationType
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * Authentication runs only on first telemetry, outside PPM mode, and when the setting type is not
 * IPGSafeClose; each skip returns success with no result. A missing command factory fails only on
 * first telemetry, and is checked before the PPM test, so it fails even in PPM mode.
 */
suspend fun IPGCommunicationService.ppmBleSecurity(options:Set<PinsBLEConnectOption>):PinsBLEResult<PinsBLEOperatorResult,PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "step 4.1开始PPM+BLE安全认证,options:${options.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
    //仅在首次远测时进行安全认证，其他时候直接成功
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，当前为非首次远测,", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    // 指令工厂判断
    if(commandsFactory == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "ppm+ble安全认证失败，连接设备流程，未初始化指令工厂", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    //通信方式判断
    if(communicationType == PatientProgrammerCommuType.PPM){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，当前为PPM模式，无需安全认证", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    if(checkIpgSettingType == CommunnicationSettingType.IPGSafeClose){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，配置下发安全认证后门已开启，无需安全认证", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "ppm+ble安全认证随机数："+safeCodes.toHexStringWithFormat())
    // 发送安全认证
    var result = sendIPGSecurityAuth(commandsFactory?.ipgInfo?.needSecurityAuth ?: false, safeCodes,false)
    return result
}

suspend fun IPGCommunicationService.connectBindOrCurrentDevice(
    options: Set<PinsBLEConnectOption>,
    deviceId:String,
    deviceName:String,
    deviceType: PinsBLEDeviceType,
    timeout: Long
): PinsBLEResult<PinsBLEDevice,PinsBLEError> {
    // The log process type is set first so the step1 entry and later logs carry the telemetry or
    // connect tag.
    if (options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.logProcessType = CommunicationType.TELEMETRY
    } else {
        PinsBLELogUtils.share.logProcessType = CommunicationType.CONNECT
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "step1 连接绑定/当前设备,deviceType:${deviceType.name},deviceId:${deviceId},options:${options.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
    // 根据deviceType判断是连接IPG还是充电提
    val bluetoothDevice = if(deviceType.isIpg()) PinsBLE.shared.bluetoothIpg else PinsBLE.shared.patientProgrammer
    // An already connected device returns at once, so the progress listener is never started for
    // it.
    if(bluetoothDevice?.hasBeenConnected == true){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备流程，当前设备已连接，deviceType:${bluetoothDevice.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice,PinsBLEError>().success(bluetoothDevice)
    }
    val processType = if(deviceType.isIpg()) ProcessType.connect_ipg else ProcessType.connect_charger
    // Progress starts at step 0 of 1.
    MIProportionListener?.onUpdate(0.0F,0,1,processType)
    // 连接设备
    val connectResult = connect(options,deviceId,deviceName,deviceType,timeout)
    if(!connectResult.isSuccess){
        return connectResult
    }else{
        // 绑定的设备不是IPG时，连接成功即完成进度
        if(PinsBLE.shared.bindDevice?.type?.isIpg() == false){
            MIProportionListener?.onUpdate(1.0F,1,1,processType)
        }
        return connectResult
    }
}

suspend fun IPGCommunicationService.connectIPG(
    options: Set<PinsBLEConnectOption>,
    deviceId:String,
    deviceName:String,
    deviceType: PinsBLEDeviceType,
    timeout: Long
):PinsBLEResult<PinsBLEDevice,PinsBLEError>{
    PinsBLELogUtils.share.PinsBLELogWaring(message = "step3 连接刺激器，options:${options.joinToString()},deviceType:${deviceType.name},deviceId:${deviceId},timeout:${timeout}", summaryState = SummaryState.USE_SUMMARY)
    // Without first telemetry nothing is connected; the current shared IPG is returned as success,
    // even when it is null.
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接刺激器，当前为非首次远测，options:${options.joinToString()}")
        return PinsBLEResult<PinsBLEDevice,PinsBLEError>().success(PinsBLE.shared.bluetoothIpg)
    }
    MIProportionListener?.onUpdate(0.0F,0,1,ProcessType.connect_ipg)
    val currentBluetoothIPG = PinsBLE.shared.bluetoothIpg
    // 首次远测时，若IPG已连接则先断开再重新连接
    if (currentBluetoothIPG?.hasBeenConnected == true) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，当前IPG已连接，deviceType:${currentBluetoothIPG.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
        val result = disconnectBluetoothIpg(PinsBLE.shared)
        if(!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，当前IPG已连接，但断开失败，deviceType:${currentBluetoothIPG.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<PinsBLEDevice,PinsBLEError>().failure(null, result.error)
        }
    }
    val connectResult = connect(options,deviceId,deviceName,deviceType,timeout)
    // The shared IPG is replaced only by a successful connect that returned a device. On failure
    // it keeps the value left after the disconnect step.
    if(connectResult.isSuccess && connectResult.resultInfo != null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，连接IPG成功，deviceType:${connectResult.resultInfo?.deviceType?.name}", summaryState = SummaryState.USE_SUMMARY)
        PinsBLE.shared.bluetoothIpg = connectResult.resultInfo
    }
    return connectResult
}
