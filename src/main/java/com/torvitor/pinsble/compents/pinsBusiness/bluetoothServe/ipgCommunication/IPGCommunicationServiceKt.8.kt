package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.getSupportDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Confirms the IPG model over the patient programmer. Progress reports 0 of 1 at the start and 1
 * of 1 only when no full handshake is needed. The options argument is not read here.
 */
suspend inline fun IPGCommunicationService.ppmConfirmIPGInfo(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    this.MIProportionListener?.onUpdate(0F, 0, 1, ProcessType.determine_ipg_model )
    val device = PinsBLE.shared.patientProgrammer
    if (device == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "患者控制器未连接")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }
    // The pre-handshake result is returned unchanged on failure. It also becomes the result when
    // the IPG type needs no further handshake.
    val preResult = sendpreHandShakes(device)
    if(!preResult.isSuccess()){
        return preResult
    }

    val commandsFactory = this@ppmConfirmIPGInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "指令工厂不存在")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }


    // Support depends on both the app type and the IPG type, so the same IPG can be accepted by
    // one app and rejected by another.
    if (!getSupportDevice(PinsBLE.shared, phoneType = PinsBLE.shared.appType, ipgType = commandsFactory.ipgInfo.ipgType)) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "结束连接流程,不支持的IPG型号",
            linkedMapOf("error" to PinsBLEProgramError.notSupportStimulator.toString()))
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    val needHandShake = commandsFactory.ipgInfo.ipgType.isNeedHandShake()
    if(!needHandShake){
        this.MIProportionListener?.onUpdate(1F, 1, 1, ProcessType.determine_ipg_model)
        return preResult
    }

    // Only types that need a handshake reach this point. Its result is passed straight through,
    // and no completion progress is reported here.
    return sendFullHandShake(device)
}

suspend inline fun IPGCommunicationService.getProtocalMetaInfo(
    options: Set<PinsBLEConnectOption>,
) : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{
    // Metadata is fetched only on the first telemetry. Any other option set succeeds with no
    // result info.
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据，非首次遥测，直接返回成功，options:${options}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    val commandsFactory = this@getProtocalMetaInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据失败，指令工厂未初始化", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    // A type that needs no metadata counts as success here, while getDoctorMetaInfo fails such a
    // type with notSupportStimulator.
    if(!commandsFactory.ipgInfo.ipgType.needGetMetaInfo()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需获取元数据，直接返回成功", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    return this@getProtocalMetaInfo.sendGetProtocolMetaInfo()
}

// 获取医生元数据
suspend inline fun IPGCommunicationService.getDoctorMetaInfo(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据")

    // Requires a connected IPG, because its device agreement builds the command set.
    val bluetoothIpg = PinsBLE.shared.bluetoothIpg
    if(bluetoothIpg == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据，IPG未连接")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    val commandsFactory = this@getDoctorMetaInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据失败，指令工厂未初始化")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    if(!commandsFactory.ipgInfo.ipgType.needGetMetaInfo()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需获取元数据，直接返回成功")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    val commands = commandsFactory.getProtocalMetaInfoForDoctor()
    if(commands == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据失败,未获取到指令command==null")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    // The single command is wrapped as one group holding one command, matching the nested list the
    // baler expects.
    val commandSet = bluetoothIpg.deviceAgreement.createCommandBaler().reform(commandList = listOf(listOf(commands)))
    val commandRes = PinsBLE.shared.sendCommands(commands = commandSet, operate = PinsBLECommandOperatorType.getMetaInfo)
    if(!commandRes.isSuccess()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据指令通信失败，error: ${PinsBLEErrorDescription(commandRes.error)}，deviceType:${this.commandsFactory?.ipgInfo?.ipgType?.name}")
        return commandRes
    }
    // A successful send without a response is still a failure. The result info is kept for the
    // caller.
    val data = commandRes.resultInfo?.response
    if(data == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据解包异常，error: ${PinsBLEErrorDescription(commandRes.error)}，deviceType:${this.commandsFactory?.ipgInfo?.ipgType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(resultInfo = commandRes.resultInfo ,error = PinsBLEProgramError.openIpgCommandError)
    }
    // Metadata is stored on ipgInfo only after a response has arrived.
    commandsFactory.ipgInfo.updateProtocolMetaInfo(data = data)
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(resultInfo = commandRes.resultInfo)
}
