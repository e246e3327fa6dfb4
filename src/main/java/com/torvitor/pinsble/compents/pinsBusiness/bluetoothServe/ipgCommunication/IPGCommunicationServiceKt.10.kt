package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult


//region 1.IPG物理连接步骤
/**
 * 蓝牙安全认证
 */
suspend fun IPGCommunicationService.bleSecurity(options: Set<PinsBLEConnectOption>,
                                                timeout: Long,
                                                maxLoopCount: Int) : PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        eventInfo = "step 4.2 开始纯蓝牙模式安全认证",
        summary = SummaryState.USE_SUMMARY
    )

    // Checked before the security call because the flag passed to it reads factory.ipgInfo.
    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            eventInfo = "安全认证指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }

    // The first argument is true only when the setting type is not BLEOnly, FIRST_TELEMETRY is
    // requested and the IPG is not a T902; any one of these failing gives false.
    val securityResult = securityBleAuthForIPG(
        checkIpgSettingType != CommunnicationSettingType.BLEOnly &&
                options.contains(PinsBLEConnectOption.FIRST_TELEMETRY) &&
                factory.ipgInfo.ipgType != PinsBLEDeviceType.T902,
        timeout = timeout,
        maxLoopCount = maxLoopCount)

    if (!securityResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELog(
            methodName = object {}.javaClass.enclosingMethod?.name,
            eventInfo = "结束连接流程,穿蓝牙安全认证失败，${PinsBLEErrorDescription(securityResult.error)}",
            bodyInfo = linkedMapOf("deviceType" to commandsFactory?.ipgInfo?.ipgType?.rawValue),
            summary = SummaryState.END_FAIL
        )

        // The failure is rebuilt with the error alone, so any resultInfo from the security step is
        // dropped.
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = securityResult.error)
    }
    // On success the security result, with its device, is passed back unchanged.
    return securityResult

}

/*
 * Get IPG meta info
 */
suspend fun IPGCommunicationService.sendGetProtocolMetaInfo(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "开始获取元数据指令"
    )
    // Connection is checked before the factory, so a missing device wins over a missing factory.
    val device = getTargetConnectedDevice(
        PinsBLECommandOperatorType.getMetaInfo
    )
    if (device == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "激活蓝牙指令失败，患者控制器未连接"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null,
            PinsBLEConnectionError.deviceNotConnect
        )
    }
    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据指令失败，指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }
    // 医生端应用使用单独的元数据指令
    val command = (if (!PinsBLE.shared.appType.needGetDoctorMetaData()) {
        factory.getProtocalMetaInfo()
    } else {
        factory.getProtocalMetaInfoForDoctor()
    }) ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据失败,未获取到指令command==null"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    //创建符合协议的打包器
    val commandBaler = device.deviceAgreement.createCommandBaler()
    //开始生成数据包
    val packageSet = commandBaler.reform(listOf(listOf(command)))
    //写出数据
    val sendResult = PinsBLE.shared.sendCommands(
        commands = packageSet,
        operatorType = PinsBLECommandOperatorType.getMetaInfo
    )
    if (!sendResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据指令通信失败，error: ${PinsBLEErrorDescription(sendResult.error)}，deviceType:${commandsFactory?.ipgInfo?.ipgType?.name}"
        )
        // A failed send is returned as is, and ipgInfo keeps its previous metadata.
        return sendResult
    }
    //处理元数据应答
    val result = sendResult.resultInfo as? PinsBLEOperatorResult
    // Null when resultInfo is missing, is not a PinsBLEOperatorResult, or carries no response; all
    // three end as openIpgCommandError.
    val value = result?.response
    if (value == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据解包异常，error: ${PinsBLEErrorDescription(sendResult.error)}，deviceType:${commandsFactory?.ipgInfo?.ipgType?.name}"
        )
        // The partial result is kept in the failure so callers can still inspect it.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            result,
            PinsBLEProgramError.openIpgCommandError
        )
    }
    // 更新获取到的IPG信息
    factory.ipgInfo.updateProtocolMetaInfo(value)
    // Success is reported only after ipgInfo has taken the new metadata.
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result)
}

//endregion


//region 恢复出厂设置
/*
 * Recovery factory setting
 */
suspend fun IPGCommunicationService.recoveryFactorySetting(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val device = PinsBLE.shared.getCurrentDevice(
        deviceType = PinsBLE.shared.communicationType,
        operatorType = PinsBLECommandOperatorType.recovery
    )
    // Device lookup comes before the start log, so nothing is logged when no device is connected.
    if (device == null) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = PinsBLEConnectionError.deviceNotConnect
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        eventInfo = "开始恢复出厂设置"
    )

    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            eventInfo = "恢复出厂设置失败，指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }


    // A null command here fails as paramCommandError, unlike the metadata path, which uses
    // openIpgCommandError.
    val command = factory.recoveryFactorySetting() ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
        error = PinsBLEProgramError.paramCommandError)

    // 解析配置中的 ipgBLEStatus 为 1 时，使用 recoveryIpg 操作类型
    val instanceType = PinsBLE.shared.patientProgramService.commandFactory?.reformedInfo?.get(
        PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus
    )?.parser as? Int

    // A missing or non-Int ipgBLEStatus counts as 0, which selects the plain recovery operation.
    val isReady = (instanceType ?: 0) == 1

    // The chosen type is used both to reform the packets and to send them, so the two always
    // match.
    val operatorType = if(isReady) PinsBLECommandOperatorType.recoveryIpg else PinsBLECommandOperatorType.recovery
//发送恢复出厂设置指令
    val allCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(commands =
        listOf(listOf(command)),
        operatorType = operatorType)
    // Sent to the device of the current communicationType with openCommand, and the send result is
    // returned directly.
    return PinsBLE.shared.sendCommands(commands = allCommands, operatorType = operatorType, deviceType =
        PinsBLE.shared.communicationType, openTelemetryParam = PinsBLECommandOpenType.openCommand)
}

//endregion
