package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/** 绑定的ipg安全认证 */
suspend fun IPGCommunicationService.bindIpgSecurity(options: Set<PinsBLEConnectOption>, device: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult , PinsBLEError> {
    //bindIpgSecurity是相对于ipg来说的。这个地方生成的命令
    if(this.commandsFactory == null || PinsBLE.shared.bindDevice?.type?.isIpg == true){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前绑定设备是刺激器，自己创建指令工厂", summaryState = SummaryState.USE_SUMMARY)
        val ipgInfo = PinsBLEIpgInfo().init(
            device.deviceType,
            device.deviceId,
            PinsBLE.shared.bindDevice?.type?.isNeedSecurityAuthrized ?: false
        )
        this.commandsFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
    }

    //到这里已经设置了指令工厂，一定会有值
    val isNeedSecurityAuth = (this.commandsFactory?.ipgInfo?.needSecurityAuth == true) && (this.checkIpgSettingType != CommunnicationSettingType.IPGSafeClose)
    PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前设备是否需要安全认证判断:${if(isNeedSecurityAuth) "需要" else "不需要"}，安全认证后门状态:${if(this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}", summaryState = SummaryState.USE_SUMMARY)

    if (!isNeedSecurityAuth) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，当前连接设备不需要安全认证，直接返回成功", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().success(null)
    }

    // 1、使用ipg需要安全认证去发送第一条安全认证
    val firstSecurityResult = this.sendSecurityAuthForIPG(isNeedSecurityAuth)
    if (!firstSecurityResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，安全认证获取随机数失败，${PinsBLEErrorDescription(firstSecurityResult.error)},deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().failure(null, firstSecurityResult.error)
    }
    //旧版加密硬件部分G108R就不发第二条指令了
    val firstSecurityResultInfo = firstSecurityResult.resultInfo
    if (firstSecurityResultInfo == null || firstSecurityResultInfo.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，已按旧版G108R全0随机数规则认证成功，跳过后续认证", summaryState = SummaryState.USE_SUMMARY)
    } else {
        // 2、收到绑定的ipg返回的随机数之后再发第二条安全认证
        val securityResult = this.sendIPGSecurityAuth(isNeedSecurityAuth, firstSecurityResultInfo)
        if (!securityResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,安全认证失败，${PinsBLEErrorDescription(securityResult.error)},deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().failure(null, securityResult.error)
        }
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,安全认证成功,deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
    PinsBLE.shared.bluetoothIpg = device
    if (device.deviceType.isNeedHandShakeOnFinishSecurity) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前设备需要在安全认证后，进行握手,deviceType:${device.deviceType}", summaryState = SummaryState.USE_SUMMARY)
        return this.sendFullHandShake(device)
    } else {
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().success(null)
    }
}

suspend fun IPGCommunicationService.s50xTelemetry(
    options: Set<PinsBLEConnectOption>,
    isPpm: Boolean = PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM,
    isSafe: Boolean = false,
    isRetry: Boolean = true
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val patientProgrammerDevice = PinsBLE.shared.patientProgrammer
    if (patientProgrammerDevice?.deviceType == PinsBLEDeviceType.C703) {
        return c703StartProgramming(options,isPpm,isSafe,isRetry)
    }
    return legacyS50xTelemetry(options)

}
