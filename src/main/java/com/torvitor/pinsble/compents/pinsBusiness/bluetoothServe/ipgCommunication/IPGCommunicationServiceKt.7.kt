package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

private fun IPGCommunicationService.updateC703IpgMac(payload: ByteArray): PinsBLEResult<Unit, PinsBLEError> {
    val commandsFactory = this.commandsFactory ?: return PinsBLEResult().failure(null, PinsBLEProgramError.factoryNotInit)
    val mac = commandsFactory.getIPGMac(payload)
    // A null or empty MAC fails before the device ID is set.
    if (mac.isNullOrEmpty()) {
        return PinsBLEResult().failure(null, PinsBLEProgramError.ipgBleAddressError)
    }
    commandsFactory.ipgInfo.setDeviceId(mac)
    if (commandsFactory.ipgInfo.ipgType.isNeedSecurityAuthrized()) {
        // The safe codes are passed as a copy only for types that need security authorization.
        commandsFactory.setSafeCode(this.safeCodes.copyOf())
    }
    return PinsBLEResult().success(Unit)
}

/**
 * 程控核心：解包患者遥测首包，确认IPG型号
 */
fun IPGCommunicationService.confirmIpgModeByPatientTelemetry(
    firstData: ByteArray,
    mIProportionListener: IProportionListener? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val response = PinsBLECommandResponseOpener.openBLEResponse(
        PinsBLECommandOperatorType.charge,
        listOf(firstData)
    )
    val str = response.response ?: byteArrayOf()
    if (str.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败,解包数据为空")
        return PinsBLEResult().failure(null, PinsBLEProgramError.paramCommandError)
    }
    // The emptiness check above must stay first, because first() throws on an empty array.
    val answerCodeCheckResult = checkAnswerCode(byteArrayOf(str.first()), PinsBLEAgreement.OK200)
    if (!answerCodeCheckResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败," + PinsBLEErrorDescription(answerCodeCheckResult.error))
        return PinsBLEResult().failure(null, answerCodeCheckResult.error)
    }
    // Bytes 8 and 9 must exist before the header is read.
    if (str.size < 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败，第一包数据长度小于10")
        return PinsBLEResult().failure(null, PinsBLEProgramError.paramCommandError)
    }
    // Byte 9 holds the payload length and byte 8 the frame version. Both are masked to unsigned
    // 0..255, so 0xFF reads as 255, not -1.
    val type = str[9].toInt() and 0xFF
    val frameVersion = str[8].toInt() and 0xFF
    // The payload spans 10 until 10 + type. For example, type 18 needs at least 28 bytes, and this
    // check keeps sliceArray below from throwing.
    if (str.size < type + 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败，数据长度不够")
        return PinsBLEResult().failure(null, PinsBLEProgramError.paramCommandError)
    }
    // C703 requires the first record to be a handshake (0x20). Other device types with another
    // version skip the handshake block and still return success.
    if (PinsBLE.shared.patientProgrammer?.deviceType == PinsBLEDeviceType.C703 && frameVersion != 0x20) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703 0x35 首条内部记录不是握手，type:" + frameVersion)
        return PinsBLEResult().failure(null, PinsBLEProgramError.responseError)
    }
    if (frameVersion == 0x20) {
        val handShake = str.sliceArray(10 until 10 + type)
        if (PinsBLE.shared.patientProgrammer?.deviceType == PinsBLEDeviceType.C703) {
            // The size check runs first, so crc16Check never sees fewer than 2 bytes.
            if (handShake.size < 2 || !PinsBLEUtils.crc16Check(handShake)) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703 0x35 首条握手 CRC 校验失败")
                return PinsBLEResult().failure(null, PinsBLEProgramError.crcCheckingFailed)
            }
        }
        // The handshake is stored before refreshFactory and stays stored even if the factory build
        // fails.
        this.setPreHandshakeResult(handShake)
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，解包获取握手成功,handshake:" + handShake.toHexStringWithFormat() + "，deviceType:" + PinsBLE.shared.patientProgrammer?.deviceType?.name)
        val result = this.refreshFactory(handShake, null, false)
        // This counts as a failure if an error is present despite success, or if no factory was
        // built.
        if (!result.isSuccess() || result.error != null || this.commandsFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，创建指令工厂失败，" + PinsBLEErrorDescription(result.error) + ",deviceType:" + PinsBLE.shared.patientProgrammer?.deviceType?.name)
            return PinsBLEResult().failure(null, result.error)
        }
        val ipgType = this.commandsFactory?.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
        // Only IPG types without BLE, and only when a listener is given, get the model step
        // reported as complete (1 of 1).
        if (!ipgType.supportedBLE() && mIProportionListener != null) {
            mIProportionListener.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        }
    }
    // The result is the whole unpacked response, not the handshake slice.
    return PinsBLEResult().success(response)
}

suspend fun IPGCommunicationService.currentDeviceSecurity(
    options: Set<PinsBLEConnectOption>,
    timeout: Long,
    maxLoopCount: Int
): PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError> {
    // Only success or failure of bleSecurity is kept, and success carries null.
    val securityResult = this.bleSecurity(options, timeout, maxLoopCount)
    if (!securityResult.isSuccess()) {
        return PinsBLEResult().failure(null, securityResult.error)
    }
    return PinsBLEResult().success(null)
}

/**
 * 首次遥测场景-确认刺激器型号，激活刺激器蓝牙
 */
suspend fun IPGCommunicationService.confirmIpgModelAndOpenIpgBLE(
    options: Set<PinsBLEConnectOption>
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "step 2.4 首次遥测场景-确认刺激器型号，激活刺激器蓝牙,options:" + options.joinToString(),
        useSummary = SummaryState.USE_SUMMARY
    )

    val confirmIPGInfoResult = this.ppmConfirmIPGInfo(options)
    if (!confirmIPGInfoResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "首次遥测，确认刺激器型号失败，" + PinsBLEErrorDescription(confirmIPGInfoResult.error),
            useSummary = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult().failure(null, confirmIPGInfoResult.error)
    }

    // The factory is read only after confirmation succeeds. If it is missing, the call fails with
    // factoryNotInit.
    val commandsFactory = this.commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "指令工厂不存在")
        return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
    }
    val ppmPeriphera = PinsBLE.shared.patientProgrammer ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者控制器未连接")
        return PinsBLEResult().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // Metadata is skipped only when all four conditions hold. Any PPM path or IPG peripheral still
    // fetches it.
    val shouldSkipProtocal =
        commandsFactory.ipgInfo.ipgType.supportedBLE() &&
            PinsBLE.shared.communicationType != PatientProgrammerCommuType.PPM &&
            !ppmPeriphera.deviceType.isIpg() &&
            this.checkIpgSettingType != CommunnicationSettingType.PPM

    if (!shouldSkipProtocal) {
        val protocalResult = this.getProtocalMetaInfo(options)
        if (!protocalResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "首次遥测，获取元数据失败，" + PinsBLEErrorDescription(protocalResult.error),
                useSummary = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult().failure(null, protocalResult.error)
        }
    }

    val openIpgBleResult = this.openIpgBle(options)
    if (!openIpgBleResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "首次遥测，激活IPG失败，" + PinsBLEErrorDescription(openIpgBleResult.error),
            useSummary = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult().failure(null, openIpgBleResult.error)
    }

    // On success, openIpgBle's result is returned unchanged as the overall result.
    return openIpgBleResult
}
