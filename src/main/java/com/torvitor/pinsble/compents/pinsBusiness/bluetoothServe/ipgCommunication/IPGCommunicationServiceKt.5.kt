package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.r803IpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.checkCommunnicationSetting

/**
 * C703 start-programming flow: sends the start command, checks the device type and
 * security settings, and decides the patient telemetry status from the returned command codes.
 * May resend the command once with adjusted PPM/security parameters.
 */
private suspend fun IPGCommunicationService.c703StartProgramming(commandOptions:Set<PinsBLEConnectOption>,
                                                         isPPMMode: Boolean,
                                                         secrityOpenAuth: Boolean,
                                                         allowAuthFallback: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{
    // Only the first telemetry runs the full exchange. Any other call succeeds at once with no
    // result data.
    if (!commandOptions.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.PinsBLELogWaring(tag = object {}.javaClass.enclosingMethod?.name, message = "S50x程控,非首次遥测，直接返回成功,option:${commandOptions.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    val resultInfo = r803IpgInfo()
    var commandData = resultInfo.first
    val vg = resultInfo.second
    var securityOpenAuth = secrityOpenAuth
    // PPM mode always sends with security off. Otherwise, when fallback is allowed, the global
    // security mode decides. In deviceStatus mode, the bound device's flag is used, or the shared
    // default when no bound device is found.
    if (!isPPMMode) {
        if (allowAuthFallback) {
            securityOpenAuth = when (PinsBLE.shared.defaultNeedSecurity) {
                BluetoothSecurityMode.disable -> false
                BluetoothSecurityMode.deviceStatus -> {
                    val patientProgrammer = PinsBLE.shared.patientProgrammer
                    val deviceId = patientProgrammer?.deviceId ?: ""
                    val deviceType = patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
                    PinsBLEBindDevice.getTargetBindDevice(deviceId, deviceType)?.bluetoothSecurityEnabled ?: PinsBLE.shared.deviceSecurityDefault
                }
                BluetoothSecurityMode.serverConfig -> secrityOpenAuth
            }
        } else {
            securityOpenAuth = secrityOpenAuth
        }
    } else {
        securityOpenAuth = false
    }
    val securityCtrlCommand = commandData.firstOrNull()
    securityCtrlCommand?.value?.let { value ->
        val securityCtrl = value
        // Byte 1 carries the PPM flag and byte 2 is inverted: 1 means authentication closed. A
        // first command shorter than 4 bytes is sent unchanged. The bytes are changed in place
        // inside commandData.
        if (securityCtrl.size >= 4) {
            //写入是否开启PPM
            securityCtrl[1] = if (isPPMMode) { 1 } else { 0 }
            //写入是否关闭安全认证
            securityCtrl[2] = if (securityOpenAuth) { 0 } else { 1 }
        }
    }
    // Keeps a separate copy of the random code, so later changes to vg do not reach safeCodes.
    safeCodes = vg.copyOf() // 保存随机码

    PinsBLELogUtils.share.PinsBLELogWaring(message = "S50x程控,生成的随机数长度：${safeCodes.size}", summaryState = SummaryState.USE_SUMMARY)
    /** * 数据组包 */
    val bags = PinsBLE.shared.patientProgrammer?.deviceAgreement?.createCommandBaler(1)?.reform(listOf(commandData))
    if (bags.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "50x程控,指令打包失败，deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
    }
    /** * 发送命令 */
    val commandResult =
        PinsBLE.shared.sendCommands(bags, PinsBLECommandOperatorType.charge, PinsBLE.shared.communicationType, PinsBLECommandOpenType.noOpenCommand)
    if (!commandResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控,发送获取设备信息指令失败，${PinsBLEErrorDescription(commandResult.error)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, commandResult.error)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控成功,开始解包，deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
    }
    // 指令返回
    val responseList = commandResult.resultInfo?.responseList ?: emptyList()
    if (responseList.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包失败，返回数据为空")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，返回数据:" + JsonTools.toString(responseList))

    //解析数据，判断是否为调参要求的协议版本
    val commandHead = responseList.first()
    // Passes a copy so the check cannot alter the first response that is parsed again below.
    val connectResult = confirmIpgModeByPatientTelemetry(commandHead.copyOf())
    if (!connectResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，确认确认设备型号失败，${PinsBLEErrorDescription(connectResult.error)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, connectResult.error)
    }
    val commandsFactory = commandsFactory
        ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    val ipgType = commandsFactory.ipgInfo.ipgType
    val c703Response = parseC703StartProgrammingResponses(responseList)
    if (!c703Response.isSuccess()) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = c703Response.error)
    }
    val c703ResponseInfo = c703Response.resultInfo ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    val isC703Spec = c703FirstTypes.contains(ipgType)
    //判读是不是C703，是否支持ble蓝牙,以及是否是PPM不支持ble的刺激器
    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(preHandshakeResult ?: byteArrayOf())
    val isPPMOnly = checkIpgSettingType == CommunnicationSettingType.PPM
    // This changes the shared communication type. The PPMBLE check below then skips the security
    // resend for these devices.
    if (!ipgType.supportedBLE() || isPPMOnly) {
        PinsBLE.shared.communicationType = PatientProgrammerCommuType.PPM
    }
    // Resends once with PPM forced and security off. Passing allowAuthFallback = false stops the
    // nested call from resending again, so there are at most two sends.
    if (isC703Spec  && ipgType.supportedBLE() && isPPMOnly && !isPPMMode && allowAuthFallback ) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙通信首包确认需使用PPM，切换通信方式后重发0x35")
        return c703StartProgramming(commandOptions, isPPMMode = true, secrityOpenAuth = false, allowAuthFallback = false)
    }
    //BLE时检测蓝牙安全，根据上次状态的安全状态是否一致，不同则设置,拥有ble性能的刺激器需要重新发指令
    if (isC703Spec  && ipgType.supportedBLE() && !isPPMOnly
        && PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPMBLE) {
        if(!isPPMMode && allowAuthFallback) {
            // Security is expected open only when the handshake did not report IPGSafeClose and
            // the IPG info requires auth. On a mismatch, the command is resent once with the
            // expected value.
            val expectedSecurityOpen = checkIpgSettingType != CommunnicationSettingType.IPGSafeClose
                && commandsFactory.ipgInfo.needSecurityAuth
            if (securityOpenAuth != expectedSecurityOpen) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙安全参数不一致，已发送:${securityOpenAuth}，需要:${expectedSecurityOpen}，调整参数后重发0x35")
                return c703StartProgramming(commandOptions, isPPMMode = false, secrityOpenAuth = expectedSecurityOpen, allowAuthFallback = false)
            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙安全参数一致，安全:$securityOpenAuth，继续处理首次0x35响应")
        }
    }
    if (!isC703Spec) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "C703已识别非指定型号:${ipgType.name}，跳过0x35参数调整重发，校验响应后按握手续接流程处理")
    }

    val cTelemetry = setOf(0x24, 0x3A, 0x5A)
    val userTelemetry = setOf(0x00, 0xB3, 0x71, 0xD5)
    var status: PatientTelemetryStatus
    val responseCmds = c703ResponseInfo.commandCodes
    val hasC703SetParam = responseCmds.any { it in cTelemetry }
    val hasUserTelemetry = responseCmds.any { it in userTelemetry }
    val pureList = cTelemetry + userTelemetry + setOf(0x23, 0xA1)
    // every returned command code must be a known one
    val isMultiCmd = responseCmds.all { it in pureList }
    if(isMultiCmd) {
        // A handshake-only reply is an error for the listed C703 types. Other types accept it as
        // HANDSHAKE_ONLY.
        if (c703ResponseInfo.handshakeOnly) {
            if (isC703Spec) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            status = PatientTelemetryStatus.HANDSHAKE_ONLY
        } else if (hasUserTelemetry && hasC703SetParam) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        } else if (hasUserTelemetry) {
            // User telemetry codes are valid only for the listed C703 types. The MAC is updated
            // from the first business response, or from an empty array when there is none.
            if (!isC703Spec) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            val firstBusinessResponse = c703ResponseInfo.firstBusinessResponse
            val updateMacResult = updateC703IpgMac(firstBusinessResponse ?: byteArrayOf())
            if (!updateMacResult.isSuccess()) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = updateMacResult.error)
            }
            status = PatientTelemetryStatus.FALLBACK_BLE
        } else if (hasCompleteC703TelemetryFlow(ipgType, c703ResponseInfo.commandCodes, cTelemetry)) {
            // Even a complete telemetry flow gives a non-listed type only HANDSHAKE_ONLY.
            status = if (!isC703Spec) {
                PatientTelemetryStatus.HANDSHAKE_ONLY
            } else {
                PatientTelemetryStatus.COMPLETED
            }
        } else {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
    } else {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    }
    // The status is stored on the service before returning. The payload is returned only for
    // COMPLETED. Other statuses return an empty request array.
    patientTelemetryStatus = status
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(PinsBLEOperatorResult(
        requestData = if (status == PatientTelemetryStatus.COMPLETED) { c703ResponseInfo.payload } else { byteArrayOf() },
        responseData = commandResult.resultInfo?.responseData,
        patientTelemetryStatus = status))
}
