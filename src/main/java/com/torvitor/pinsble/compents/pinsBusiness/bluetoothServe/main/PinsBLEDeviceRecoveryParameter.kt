/*
 * Restores a saved parameter set to the bound device. recoveryLocalParameter connects either
 * straight to the bound IPG or through a patient programmer or charger, then checks the handshake
 * model against the saved model. It then calls securityCodeUpdate, which rewrites the saved
 * telemetry with the live handshake and asks the parser service for fresh instructions. If a reset
 * instruction comes back, it is sent first through sendResetInsBody and followed by a fixed wait;
 * the parameter instructions then go out through sendInsBody. Both senders build PinsBLECommand
 * lists with commandsForParseParameter. State is shared through PinsBLE.shared (ipgInfo,
 * patientProgrammer, bluetoothIpg) and the IPG service's commands factory, so each step depends on
 * the earlier connect calls having filled it.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.os.SystemClock
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension.updateIpgInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.openBLEIPGResponse
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ppmConfirmIPGInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.sendOpenIpgBle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.sendpreHandShakes
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.ParamRecoverData
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 恢复参数
 */
suspend fun PinsBLE.recoveryLocalParameter(
    paramRecoverData: ParamRecoverData,
    listener: IProportionListener
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // With no bound device, the call fails with deviceNotConnect before any connection is
    // attempted.
    val device = bindDevice ?: return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    // A bound IPG is reached with one connect call: first telemetry, recovery operation, PPMBLE
    // link and a 20 * 1000 (20 000) timeout argument.
    if (device.type.isIpg()) {
        //连接IPG
        val connectResult = connect(
            setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
            PinsBLECommandOperatorType.recovery,
            PatientProgrammerCommuType.PPMBLE,
            20 * 1000
        )
        if (!connectResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = "恢复参数失败 ，连接体外设备失败," + connectResult.error.PinsBLEErrorDescription())
            return PinsBLEResult.init().failure(null, connectResult.error)
        }
    } else {
        // An external device uses the new-style parameter exchange or the old-style programmer
        // connection, chosen by its device type.
        val connectResult = if (device.type.isNewChargerOrProgrammer()) {
            //新版设备连接
            PinsBLE.shared.patientProgrammerParams()
        } else {
            //旧版设备连接
            PinsBLE.shared.connectPatientProgrammer(setOf(), device)
        }
        if (!connectResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = "恢复参数失败，连接体外设备失败," + connectResult.error.PinsBLEErrorDescription())
            return PinsBLEResult.init().failure(null, connectResult.error)
        }
        // With no ipgInfo yet, the type defaults to PINS, and the model confirmation below runs
        // only when that type is not an IPG type.
        val ipgDeviceType = PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
        if (!ipgDeviceType.isIpg()) {
            //非IPG设备，需要确认设备型号
            val confirmResult = PinsBLE.shared.ipgCommService.ppmConfirmIPGInfo(setOf())
            if (!confirmResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,确认设备型号失败," + confirmResult.error.PinsBLEErrorDescription())
                return PinsBLEResult.init().failure(null, confirmResult.error)
            }
        }
    }
    // The handshake result is read only after one of the connect paths above has run; element 1
    // holds the model compared below.
    val ipgInfo = PinsBLE.shared.ipgInfo?.handShakeResule
    //安全码 ｜ 复位指令 ｜ 参数指令 ｜

    if (ipgInfo == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(function = "恢复参数失败，获取握手结果失败," + PinsBLEConnectionError.deviceNotConnect.PinsBLEErrorDescription())
        return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }
    val reset_ins_body = paramRecoverData.reset_ins_body
    val instruction_body = paramRecoverData.instruction_body
    val ipg_model = paramRecoverData.ipg_model.toInt()
    val ipg_sn = paramRecoverData.ipg_sn
    // The saved model must match handshake byte 1. For example, a saved ipg_model of "3" passes
    // only if ipgInfo[1] is 3; otherwise the call fails with parserError.
    if (ipg_model != ipgInfo[1].toInt()) {
        PinsBLELogUtils.share.PinsBLELogWaring(function = "恢复参数失败，获取的型号与保存的型号不一致," + PinsBLEProgramError.parserError.PinsBLEErrorDescription())
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
    }
    // The instruction bodies used from here on come from the result of securityCodeUpdate, which
    // may be a fresh ParamRecoverData from the parser service.
    val securityResult = securityCodeUpdate(paramRecoverData)
    if (!securityResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,更新安全码失败。")
        return PinsBLEResult.init().failure(null, securityResult.error)
    }
    // A null or empty instruction body stops the recovery with parserError, so sendInsBody is only
    // called with text.
    val ins_body = securityResult.resultInfo?.instruction_body ?: ""
    val rip_ins_body = securityResult.resultInfo?.reset_ins_body ?: ""
    if (ins_body.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,恢复参数指令为空。")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
    }

    // A reset is sent only when its body is longer than 5 characters; a 5-character body such as
    // "ABCDE" is skipped.
    if (rip_ins_body.isNotEmpty() && rip_ins_body.length > 5) {
        //可以发复位指令
        SystemClock.sleep(500)
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,开始发送复位指令:$rip_ins_body")
        //复位指令不为空，需要发送复位指令
        val resetResult = sendResetInsBody(rip_ins_body, ipg_model)

        if (!resetResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,复位指令发送失败," + resetResult.error.PinsBLEErrorDescription())
            // A failed reset is returned as-is, so the caller gets the send result and its error
            // unchanged.
            return resetResult
        }
        // With no patient programmer, the agreement defaults to OK300 and takes the 15-second
        // branch; OK200 and OK100 wait 20 seconds instead. The wait comes before sendInsBody
        // reconnects.
        val agreement = PinsBLE.shared.patientProgrammer?.deviceAgreement ?: PinsBLEAgreement.OK300
        if (agreement == PinsBLEAgreement.OK200 || agreement == PinsBLEAgreement.OK100) {
            //非OK300
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "复位指令发送成功，非OK300设备需要等待20秒")
            SystemClock.sleep(20000)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "复位指令发送成功，OK300设备，等待15秒")
            SystemClock.sleep(15000)
        }

    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "复位指令为空，不用发复位指令")
    }
    // sendInsBody reconnects on its own, so the parameter send does not depend on the link state
    // left by the reset.
    return sendInsBody(ins_body, ipg_model, listener)

}


/**
 * 更新session
 */

suspend fun PinsBLE.securityCodeUpdate(
    paramRecoverData: ParamRecoverData
): PinsBLEResult<ParamRecoverData, PinsBLEError> {
    // param holds the saved telemetry bytes; the current handshake is copied over its start
    // further down.
    val securityCode = paramRecoverData.param

    // An unrecognised model falls back to PINS when checking which update rules apply.
    val deviceType = PinsBLEDeviceType.getPinsBLEDeviceType(paramRecoverData.ipg_model)
        ?: PinsBLEDeviceType.PINS
    // Only types that need a session update or carry meta info go through the parser service;
    // every other type gets its input back unchanged.
    if (deviceType.updateSessionId() || deviceType.isMetaInfoIpg()) {

        if (securityCode.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,保存的遥测数据为空")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
        }
        // The stored handshake comes from the commands factory's ipgInfo; a missing factory or
        // ipgInfo fails with parserError.
        val commandsFactory = ipgCommService.commandsFactory
        val ipgInfo = commandsFactory?.ipgInfo
            ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,ipgInfo为空。")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
            }

        // copyOf keeps the factory's stored handshake arrays from being changed by the edits
        // below.
        var mpreHandshakeResult = ipgInfo.preHandshakeResult.copyOf()
        if (ipgInfo.ipgType.updateSessionId() == true) {
            val updateSessionID = ipgInfo.confirmHandshakeResult.copyOf()
            val mHandshakeResul =
                ipgInfo.preHandshakeResult.copyOf()
            // Handshake bytes 19 and 20 are replaced by confirm bytes 18 and 19 only when the
            // pre-handshake has at least 21 bytes and the confirm result at least 20. Shorter
            // arrays are used unpatched.
            if (mHandshakeResul.size > 20 && updateSessionID.size > 19) {
                mHandshakeResul[19] =
                    updateSessionID[18]
                mHandshakeResul[20] =
                    updateSessionID[19]
            }
            mpreHandshakeResult = mHandshakeResul
        }

        //握手结果写入遥测数据的开头
        System.arraycopy(
            mpreHandshakeResult,
            0,
            securityCode,
            0,
            mpreHandshakeResult.size
        )
        //session数据 data.param
        val securityCodeStr = JsonTools.toString(securityCode)
        // The patched telemetry is sent as a JSON string, and the parser service replies with a
        // JSON ParamRecoverData.
        val parserServiceInsCenter = PinsBLE.shared.parserService.parserServiceInsCenter
        //需要去获取恢复数据
        val paraResult = parserServiceInsCenter.requestRecovery(
            securityCodeStr
        )
        // A failed request passes the parser service's own error up to recoveryLocalParameter.
        if (!paraResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,调用解析服务获取指令失败，" + paraResult.error.PinsBLEErrorDescription())
            return PinsBLEResult.init().failure(null, paraResult.error)
        }
        // A null reply is treated like an empty one and fails with parserError.
        val mParamRecoverData = paraResult.resultInfo ?: ""
        if (mParamRecoverData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,解析指令失败。")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
        }
        // Any exception while parsing the JSON is caught and reported as parserError instead of
        // being thrown.
        val mData = try {
            JsonTools.fromJson(
                mParamRecoverData,
                ParamRecoverData::class.java
            )
        } catch (e: Exception) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,解析指令失败。")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
        }

        // The returned data replaces the caller's, and its instruction and reset bodies are used
        // for sending.
        return PinsBLEResult.init().success(mData)

    } else {
        return PinsBLEResult.init().success(paramRecoverData)
    }
}


/**
 * 恢复参数指令
 */
suspend fun PinsBLE.sendInsBody(
    paramStr: String,
    model: Int,
    listener: IProportionListener
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "准备发送恢复参数指令:$paramStr")

    // The bound device is checked again because this function can be called on its own.
    if (bindDevice == null) {
        return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }
    // Reconnecting here restores the link after the long wait that follows a reset.
    val connectResult = connect(
        setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
        PinsBLECommandOperatorType.recovery,
        PatientProgrammerCommuType.PPMBLE,
        20 * 1000
    )
    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,连接设备失败," + connectResult.error.PinsBLEErrorDescription())
        return PinsBLEResult.init().failure(null, connectResult.error)
    }
    // Without a commands factory, neither the IPG type nor the command packaging is available, so
    // the call fails with factoryNotInit.
    val commandsFactory = ipgCommService.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,指令工厂未初始化")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    //IPG是否支持蓝牙
    if (commandsFactory.ipgInfo.ipgType.supportedBLE()) {

        // The local copy lets the null and connection checks use one stable value.
        val bluetoothIpg = bluetoothIpg
        // An IPG that supports BLE is re-opened and reconnected through recoveryConnectIpg when it
        // is missing or not yet connected.
        if (bluetoothIpg == null || bluetoothIpg.hasBeenConnected == false) {
            val connectResult = ipgCommService.recoveryConnectIpg()
            if (!connectResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,连接IPG失败," + connectResult.error.PinsBLEErrorDescription())
                return PinsBLEResult.init().failure(null, connectResult.error)
            }
        }
    }
    // A 500 ms blocking pause comes before the parameter commands are built and sent.
    SystemClock.sleep(500)
    val paramOperationType = PinsBLECommandOperatorType.parserServiceInstructions

    // No device is passed, so commandsForParseParameter picks the current device for the
    // parser-service operation.
    val commandsResult = commandsForParseParameter(paramStr, model, operationType = paramOperationType)
    if (!commandsResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败,解析服务指令组装失败," + commandsResult.error.PinsBLEErrorDescription())
        return PinsBLEResult.init().failure(null, commandsResult.error)
    }
    val commands = commandsResult.resultInfo
    // A null or empty command list fails with parserError rather than sending nothing.
    if (commands.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复参数失败, 指令为空")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)
    }
    // The caller's listener receives progress while the commands are sent.
    return PinsBLE.shared.sendCommands(
        commands,
        paramOperationType,
        PatientProgrammerCommuType.PPMBLE,
        mIProportionListener = listener
    )
}

/**
 * 发送复位指令
 */
suspend fun PinsBLE.sendResetInsBody(
    paramStr: String,
    model: Int
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "准备发送复位指令:$paramStr")
    // With no bound device, the reset fails with deviceNotConnect before any commands are built.
    val device = bindDevice ?: return PinsBLEResult.init().failure(
        null, PinsBLEConnectionError.deviceNotConnect
    )
    // The reset goes to the Bluetooth IPG when the bound device is an IPG, and otherwise to the
    // patient programmer. If the chosen one is null, the call fails with deviceNotConnect.
    val ppmDevice = if (device.type.isIpg()) {
        bluetoothIpg
    } else {
        patientProgrammer
    } ?: run {
        PinsLogger.logInfo("恢复参数失败,当前体外设备未连接")
        return PinsBLEResult.init().failure(
            null, PinsBLEConnectionError.deviceNotConnect
        )
    }

    // The device is passed explicitly, so commandsForParseParameter skips its own device lookup.
    val result =
        commandsForParseParameter(paramStr, model, ppmDevice, PinsBLECommandOperatorType.parserServiceInstructions)
    if (!result.isSuccess) return PinsBLEResult.init().failure(null, result.error)
    val commands = result.resultInfo
    // A successful result is never an empty list, because commandsForParseParameter fails on
    // empty, so only null needs a check here.
    if (commands == null)
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)

    // The anonymous object supplies the enclosing method's name as the log tag.
    PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod.name, "发送复位指令：$paramStr")

    // Sending uses the recovery operation with openCommand and no progress listener, unlike the
    // parameter send.
    return PinsBLE.shared.sendCommands(
        commands,
        PinsBLECommandOperatorType.recovery,
        PatientProgrammerCommuType.PPMBLE,
        PinsBLECommandOpenType.openCommand,
        mIProportionListener = null
    )

}


/**
 * 恢复参数指令转化为PinsBLECommand
 * @param pinsDevice PinsBLEDevice? 如果不传，取默认设备
 * @param operationType PinsBLECommandOperatorType 操作类型
 * @param commandType PinsBLECommandType PinsBLECommand的类型。
 */
fun PinsBLE.commandsForParseParameter(
    resetInsBody: String,
    model: Int,
    pinsDevice: PinsBLEDevice? = null,
    operationType: PinsBLECommandOperatorType,
    commandType: PinsBLECommandType = PinsBLECommandType.paserSevice,
): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
    //选择发送的设备
    val device = pinsDevice ?: getCurrentDevice(PinsBLE.shared.communicationType, operationType)
    ?: return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    //组成解析服务指令结构体
    val commandInfoForParserServeResult =
        PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(
            resetInsBody, model, operationType
        ) ?: return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)

    //转化为PinsBLECommand
    val reformCommandsForParserServer = PinsBLECommandReformer.reformCommandsForParserServer(
        commandInfoForParserServeResult,
        device,
        commandType
    )
    // Reforming that yields no commands counts as a parser failure, so a success always carries at
    // least one command.
    if (reformCommandsForParserServer.isEmpty())
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.parserError)


    // The commands are built for the device chosen above, either the one passed in or the current
    // device.
    return PinsBLEResult.init().success(reformCommandsForParserServer)

}
/**
 * 连接IPG
 */
suspend fun IPGCommunicationService.recoveryConnectIpg(): PinsBLEResult<ConnectResult, PinsBLEError> {
    // ppm and ipg are read once here; every ConnectResult returned below holds these values, not
    // any device connected later.
    val ppm = PinsBLE.shared.patientProgrammer
    val ipg = PinsBLE.shared.bluetoothIpg
    // The pre-handshake must succeed before the IPG Bluetooth open is sent.
    val hands = this.sendpreHandShakes()
    val connectState = ConnectResult(ppm, ipg)
    if (!hands.isSuccess) {
        return PinsBLEResult.init().failure(
            connectState,
            hands.error
        )
    }
    // A missing factory fails with a null result state, unlike the handshake and open failures.
    val factory = this.commandsFactory
        ?: return PinsBLEResult.init().failure(null, PinsBLEProgramError.factoryNotInit)
    // The open response is later parsed for the IPG's MAC address.
    val openResult = this.sendOpenIpgBle()
    if (!openResult.isSuccess) {
        val openState = ConnectResult(ppm, ipg)
        return PinsBLEResult.init().failure(openState, openResult.error)
    }
    //给充电器发蓝牙已近激活的指令，不校验结果
    val deviceType = ppm?.deviceType
    // Only old-style chargers and programmers get the activation notice; its failure is only
    // logged. A null programmer skips it.
    if (deviceType != null && !deviceType.isNewChargerOrProgrammer()) {
        val openBLEIPGResponseResult = this.openBLEIPGResponse()
        if (!openBLEIPGResponseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "给充电器发蓝牙已经激活的指令，不校验结果")
        }
    }

    // The factory must be a PinsBLECommandFactory. A null open result or response throws here. A
    // MAC that cannot be parsed fails with ipgBleAddressError.
    val ipgMac = (factory as PinsBLECommandFactory).getIPGMac(openResult.resultInfo?.response!!)
        ?: return PinsBLEResult.init().failure(null, PinsBLEProgramError.ipgBleAddressError)
    val connectORState = emptySet<PinsBLEConnectOption>()
    val patientProgrammerCommuType = factory.ipgInfo.ipgType
    // The IPG is connected by MAC with no options, an empty name, its IPG type and a 20 * 1000
    // timeout argument.
    val connectResult = this.connect(
        connectORState,
        ipgMac, deviceName = "",
        patientProgrammerCommuType, 20 * 1000

    )
    if (!connectResult.isSuccess) {
        return PinsBLEResult.init().failure(connectState, connectResult.error)
    }
    // The connected device takes the factory's ipgInfo before success is reported.
    connectResult.resultInfo?.updateIpgInfo(factory.ipgInfo)
    return PinsBLEResult.init().success(connectState)
}
