package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinBusiness.PinsBLEParserServiceCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createIPGCommunicationProtocolObject
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * Activates the stimulator's Bluetooth through the connected patient programmer. Progress goes
 * from 0 of 1 to 1 of 1 only on full success. On success the MAC is stored on the factory's
 * ipgInfo and the send result is returned.
 */
suspend fun IPGCommunicationService.sendOpenIpgBle(
    isNeedSecurityAuth: Boolean = false
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "开始激活蓝牙指令"
    )
    // Reports the start of the single-step activate_ipg_bluetooth process before any precondition
    // is checked, so a listener can see 0 with no matching completion.
    MIProportionListener?.let { listener ->
        listener.onUpdate(
            0f,
            0,
            1,
            ProcessType.activate_ipg_bluetooth
        )
    }

    val patientProgrammer = PinsBLE.shared.patientProgrammer
    if (patientProgrammer == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "激活蓝牙指令失败，患者控制器未连接"
        )
        return PinsBLEResult().failure(resultInfo = null, error = PinsBLEConnectionError.deviceNotConnect)
    }
    val factory = commandsFactory
    if (factory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙指令失败，指令工厂未初始化")
        return PinsBLEResult().failure(resultInfo = null, error = PinsBLEProgramError.factoryNotInit)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "激活蓝牙，isNeedSecurityAuth:$isNeedSecurityAuth，安全认证后门" +
                ":${if (this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}"
    )
    val listCommand = factory.openBLEForIpg(isNeedSecurityAuth)
    if (listCommand == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙失败,未获取到指令command==null")
        return PinsBLEResult().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    // P401 设备发送前先等待 5ms
    if (patientProgrammer.deviceType == PinsBLEDeviceType.P401) {
        listCommand.apply {
            this.sleepBeforeSend = 5
            PinsBLELogUtils.share.PinsBLELog(
                object {}.javaClass.enclosingMethod.name,
                "当前设备是p401,设置sleepBeforeSend=5ms"
            )
        }

    }

    // Security codes are taken from the factory before sending, so they match the command it just
    // built.
    this.safeCodes = factory.safeCode

    // 激活蓝牙需要握手的IPG类型，握手指令和激活指令一起打包
    var sendblocks = if (!factory.ipgInfo.ipgType.openBleContainsHandshake()) {
        patientProgrammer.deviceAgreement
            .createCommandBaler()
            .reform(
                target = listOf(
                    listOf(listCommand)
                )
            )
    } else {
        // The handshake goes first in the same inner list as the activate command, so both travel
        // in one packed send instead of two round trips.
        val handShark = factory.shakeHands()
        patientProgrammer.deviceAgreement
            .createCommandBaler()
            .reform(
                target = listOf(
                    listOf(handShark, listCommand)
                )
            )
    }
    val result = sendCommands(
        ble = PinsBLE.shared,
        commands = (sendblocks),
        type = PinsBLECommandOperatorType.openBLEForIPG
    )
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "激活蓝牙指令失败，error: ${PinsBLEErrorDescription(result.error as PinsBLEError)}" +
                    "，deviceType:${factory.ipgInfo.ipgType.name}"
        )
        // Send failures are returned as-is, so the progress listener never reaches 1.
        return result
    }
    // The confirmation to the programmer is best-effort. Its failure is only logged and never
    // stops the flow or changes the returned result.
    if (!patientProgrammer.deviceType.isNewChargerOrProgrammer()) {
        openBLEIPGResponse().also { respResult ->
            if (!respResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "给充电器发蓝牙已经激活的指令，不校验结果"
                )
            }
        }
    }
    val operatorResult = result.resultInfo as PinsBLEOperatorResult
    // A missing response becomes an empty array, so the MAC lookup still runs and a null or empty
    // MAC ends in ipgBleAddressError.
    val deviceId = factory.getIPGMac(
        operatorResult.response ?: byteArrayOf(),
        isNeedSecurityAuth
    )
    if (deviceId.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "结束连接流程,获取IPG蓝牙地址为空, deviceType:${
                factory.ipgInfo.ipgType.name}",
            linkedMapOf("deviceType" to factory.ipgInfo.ipgType.name)
        )
        return PinsBLEResult().failure(
            error = PinsBLEProgramError.ipgBleAddressError,
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        object {}.javaClass.enclosingMethod?.name,
        "获取IPG蓝牙地址成功,deviceId:${deviceId},deviceType:${factory.ipgInfo.ipgType.name}",
        linkedMapOf("deviceId" to deviceId)
    )
    // This re-reads commandsFactory rather than using the local factory. If the factory was
    // replaced meanwhile, the MAC lands on the new one's ipgInfo.
    this.commandsFactory?.ipgInfo?.deviceId = deviceId
    MIProportionListener?.onUpdate(
        1f,
        1,
        1,
        ProcessType.activate_ipg_bluetooth
    )
    return PinsBLEResult().success(operatorResult)
}

suspend fun IPGCommunicationService.openBLEIPGResponse():
        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "激活刺激器蓝牙成功后，给控制器发送激活成功指令,不用校验指令结果"
    )
    val factory = commandsFactory ?: return PinsBLEResult().failure(
        resultInfo = null,
        error = PinsBLEProgramError.factoryNotInit
    )
    val listCommand = factory.openBLEIPGResponse()
    if (listCommand == null) {
        // The error is null here. The only caller shown ignores this result apart from logging.
        return PinsBLEResult().failure(
            resultInfo = null,
            error = null
        )
    }
    return sendCommands(
        ble = PinsBLE.shared,
        commands = listOf(listCommand),
        type = PinsBLECommandOperatorType.openBLEForIPGResponse,
        delegate = PatientProgrammerCommuType.PPMBLE,
    )
}

/**
 * The existing ipgInfo instance is reused, so state set on it earlier, such as deviceId, carries
 * over. If init returns null, commandsFactory is left unchanged and factoryNotInit is returned.
 */
internal fun IPGCommunicationService.refreshFactory(

    preHandshakeResult: ByteArray? = null,
    confirmHandshakeResult: ByteArray? = null,
    isConfirmHandshake: Boolean = false
):
        PinsBLEResult<PinsBLECommandFactory, PinsBLEError> {
    val ipgInfo = commandsFactory?.ipgInfo ?: PinsBLEIpgInfo()
    ipgInfo.init(
        handShakeParam = preHandshakeResult,
        confirmHandshakeResult = confirmHandshakeResult,
        isConfirmHandshake = isConfirmHandshake
    ) ?: return PinsBLEResult().failure(
        error = PinsBLEProgramError.factoryNotInit
    )
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "安全认证状态追踪,refreshFactory完成," +
        "isConfirmHandshake:${isConfirmHandshake},ipgType:${ipgInfo.ipgType}," +
                "needSecurityAuth:${ipgInfo.needSecurityAuth},ipgInfoId:${System.identityHashCode(ipgInfo)}" +
                ",preHandshake:${preHandshakeResult?.toHexStringWithFormat()}"
    )
    val parserHandleType = PinsBLE.shared.parserHandleType
    // Every parser handle type currently builds the same factory.
    val factory = when (parserHandleType) {
        ParserHandleType.local, ParserHandleType.remote -> {
            PinsBLEParserServiceCommandFactory(ipgInfo, parserHandle)
        }
        else -> {
            PinsBLEParserServiceCommandFactory(ipgInfo, parserHandle)
        }
    }
    // The factory must be stored before the protocol object is created for the new ipgType.
    commandsFactory = factory


    createIPGCommunicationProtocolObject(
        PinsBLE.shared, deviceType = factory.ipgInfo.ipgType
    )
    return PinsBLEResult().success(factory)
}
// 监听设备的链接断开
fun PinsBLE.listenDeviceDisConnect(
    completion: (PinsBLEResult<PinsBLEDevice?, Any?>) -> Unit,
    iptCompletion: (PinsBLEResult<PinsBLEDevice?, Any?>) -> Unit
) {
    // The key is the class name plus the current deviceId. offListenDeviceDisConnect rebuilds the
    // same key, so deviceId must not change between the two calls or the listener stays
    // registered.
    patientProgrammer?.onBLEConnectionStateChange(
        identifier = this::class.java.name + patientProgrammer?.deviceId,
        completion = completion
    )
    bluetoothIpg?.onBLEConnectionStateChange(
        identifier = this::class.java.name + bluetoothIpg?.deviceId,
        completion = iptCompletion
    )
}

fun PinsBLE.offListenDeviceDisConnect() {
    patientProgrammer?.offBLEConnectionStateChange(this::class.java.name + patientProgrammer?.deviceId)
    bluetoothIpg?.offBLEConnectionStateChange(this::class.java.name + bluetoothIpg?.deviceId)

}
