package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * Returns success with no command sent unless FIRST_TELEMETRY is among the options. Later
 * telemetry rounds assume the IPG radio is already active.
 */
suspend fun IPGCommunicationService.openIpgBle(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // 判断是否需要激活蓝牙
    if (!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙，非首次遥测，直接返回成功，options:${options}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult().success(null)
    }
    val commandsFactory = this.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙失败，指令工厂未初始化", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    // 当前ipg支持蓝牙且通讯方式不是PPM时才激活蓝牙
    if (commandsFactory.ipgInfo.ipgType.supportedBLE() && this.communicationType != PatientProgrammerCommuType.PPM && this.checkIpgSettingType != CommunnicationSettingType.PPM) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙，isNeedSecurityAuth:${commandsFactory.ipgInfo.needSecurityAuth}，安全认证后门:${if(this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}")

        // Security auth is requested only when ipgInfo requires it and the IPGSafeClose setting is
        // not selected.
        return this.sendOpenIpgBle(commandsFactory.ipgInfo.needSecurityAuth && this.checkIpgSettingType != CommunnicationSettingType.IPGSafeClose)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需激活蓝牙，直接返回成功，deviceType:${commandsFactory.ipgInfo.ipgType.name},communicationType:${this.communicationType.name},checkIpgSettingType:${this.checkIpgSettingType.communicationSettingTypeName}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult().success(null)
    }

}

/**
 * Unpacks one telemetry packet. The layout is: byte 0 is the answer code; byte 8 flags a
 * handshake; byte 9 is the handshake length h; then h handshake bytes; then a length byte L and L
 * skipped bytes; then a 2-byte little-endian payload length; then the payload.
 */
fun IPGCommunicationService.openPatientTelemetryData(operatorType: PinsBLECommandOperatorType, data: ByteArray, index: Int): PinsBLEResult<ByteArray, PinsBLEError> {
    // 获取服务的蓝牙用于下发指令
    val currentDevice = PinsBLE.shared.getCurrentDevice(
        PinsBLE.shared.communicationType, operatorType
    )
    if (currentDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，当前设备未连接")
        return PinsBLEResult().failure(null, PinsBLEConnectionError.connectionFail)

    }

    val response: ByteArray = PinsBLECommandResponseOpener.openBLEResponse(
        operatorType, listOf(data)
    ).response ?: byteArrayOf()
    if (response.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包数据为空")
        return PinsBLEResult().failure(null, PinsBLEProgramError.paramCommandError)

    }
    // Only the first byte is checked as the answer code, and it must be OK200.
    val agreementResult = checkAnswerCode(byteArrayOf(response.first()), PinsBLEAgreement.OK200)

    if (!agreementResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，s50x解包失败,${PinsBLEErrorDescription(agreementResult.error as PinsBLEError)}")
        return PinsBLEResult().failure(null, agreementResult.error)

    }
    // Only the first packet is held to the 10-byte header minimum before bytes 8 and 9 are read.
    if (index == 0 && response.count() < 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第一包数据长度小于${10}")
        return PinsBLEResult().failure(null, PinsBLEProgramError.paramCommandError)

    }
    val handLength = response[9].toInt() and 0xFF
    if (response.count() < 10 + handLength) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包握手长度越界")
        return PinsBLEResult().failure(null, PinsBLEProgramError.responseError)

    }
    // 自定义的标识  是否是蓝牙握手
    val isBleHand = (response[8].toInt() and 0xFF) == 32
    // The value 32 in byte 8 marks this packet as carrying a BLE handshake.
    if (isBleHand) {
        val handshake = response.sliceArray(10 until 10 + handLength)
        // The handshake is stored before the factory is rebuilt, so it stays recorded even if the
        // rebuild fails.
        this.preHandshakeResult = handshake
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包握手成功,handshake:${handshake.toHexStringWithFormat()}")

        val factoryResult = refreshFactory(handshake, null, false)
        if (!factoryResult.isSuccess || factoryResult.error != null || this.commandsFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，创建指令工厂失败，${PinsBLEErrorDescription(factoryResult.error as PinsBLEError)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
            return PinsBLEResult().failure(null, factoryResult.error)

        }
    }
    // This must be read after the handshake block so that it picks up any factory rebuilt from
    // this packet.
    val commandsFactory = this.commandsFactory
    // A missing length byte fails the packet instead of throwing. For example, with h = 4 and L =
    // 3, cursor = 10 + 4 + 3 + 1 = 18.
    val cursor = 10 + handLength + ((response.getOrNull(10 + handLength)?.toInt()
        ?: return PinsBLEResult().failure(null, PinsBLEProgramError.responseError)) and 0xFF) + 1

    val expectedCrcLength = 2
    val requiredLength = cursor + expectedCrcLength
    if (requiredLength > response.size) {
        return PinsBLEResult().failure(null, PinsBLEProgramError.responseError)
    }
    // Little-endian: bytes 0x06, 0x00 at cursor give 6.
    val crcLength = (response[cursor].toInt() and 0xFF) or ((response[cursor + 1].toInt() and 0xFF) shl 8)

    // 计算实际需要验证的 CRC 长度
    val totalRequiredLength = requiredLength + crcLength
    // The payload must hold at least the 2 CRC bytes. With cursor 18 and length 6, the payload
    // spans bytes 20 to 25, so at least 26 bytes are needed.
    if (crcLength < 2 || totalRequiredLength > response.size) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包响应长度越界")

        return PinsBLEResult().failure(null, PinsBLEProgramError.responseError)
    }
    // The same slice that passes crc16Check is returned to the caller.
    val returnData = response.sliceArray(requiredLength until totalRequiredLength)

    if (!PinsBLEUtils.crc16Check(returnData)) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x解包遥测数据失败，第${index + 1}包数据crc校验失败")
        return PinsBLEResult().failure(null, PinsBLEProgramError.crcCheckingFailed)

    }
    // Only the first packet carries the IPG MAC. It is read only for BLE-capable IPGs when not in
    // PPM mode.
    if (index == 0) {
        var isBleGet = false
        val deviceType = commandsFactory?.ipgInfo?.ipgType

        if (deviceType != null && deviceType.supportedBLE()) isBleGet = true

        // 是否是BLE激活蓝牙指令，当前设备走的蓝牙要获取ipg信息
        // 要服务的设备是ipg 就得获取ipg的信息填充到 ipgInfo
        if (isBleGet && PinsBLE.shared.communicationType != PatientProgrammerCommuType.PPM) {

            val deviceId = commandsFactory!!.getIPGMac(returnData)
            if (deviceId.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解析激活蓝牙返回数据，获取mac地址为空")
                return PinsBLEResult().failure(null, PinsBLEProgramError.ipgBleAddressError)

            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x获取mac地址成功,deviceId:$deviceId,deviceType:${commandsFactory.ipgInfo.ipgType?.name}")

            // 设置ipg设备id
            this.commandsFactory?.ipgInfo?.deviceId = deviceId
            // A copy of safeCodes is given to the factory, so later changes to the service array
            // do not reach it.
            if (commandsFactory.ipgInfo.ipgType.isNeedSecurityAuthrized()) {
                // 设置safeCode
                this.commandsFactory?.setSafeCode(this.safeCodes.copyOf())
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解析激活蓝牙返回数据成功,teleResult:${returnData.toHexStringWithFormat()},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
            }

        }


    }
    return PinsBLEResult().success(returnData)

}

fun IPGCommunicationService.getTargetConnectedDevice(operatorType: PinsBLECommandOperatorType): PinsBLEDevice? {
    // This returns null without a factory even when a device is connected.
    if (this.commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取目标设备，指令工厂未初始化")
        return null
    }
    val connectedDevice = PinsBLE.shared.getCurrentDevice(
        PinsBLE.shared.communicationType, operatorType
    )

    if (connectedDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取目标设备，设备未连接")
        return null
    } else return connectedDevice
}
