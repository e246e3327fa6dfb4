/*
 * Each function here extends PinsBLE to run one request against the bound device. Most first call
 * s505_connectBindDevice and take the factory, baler and opener from its result info. They then
 * build a command, package it, send it with PinsBLECommandOperator as localInstructions, and
 * decode the first reply with the opener before writing ParserInfo entries into the factory's
 * reformedInfo map. When the bound device is an IPG, these requests go to the shared patient
 * programmer instead. Results reach the caller through the callback as either a map or an error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.pairPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.DeviceRequestBaseInfoResponseReformerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils

/**
 * Sends the factory-reset command. On a reply that passes the opener, it stores the first decoded
 * block as unsigned ints under restoreFactorySetting, with parser set to true, and hands back the
 * whole reformedInfo map. A null connect result gives the callback a null error as well, because
 * result?.error is null.
 */
suspend fun PinsBLE.St506RestoreFactorySetting(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    val result = s505_connectBindDevice()
    if (result == null || !result.isSuccess) {
        function.invoke(null, result?.error)
        return
    }
    // let only scopes resultInfo here; the null check inside chooses between passing on the
    // connect error and building the command.
    result.resultInfo.let {
        if (it == null) {
            function.invoke(null, result.error)
        } else {
            val reformer = it.factory
            val cmd = reformer.resetFactorySetting()
            // The single command is wrapped in a list and passed through the baler; the baler's
            // output, not cmd itself, is what the operator fires.
            val commands = it.baler.reform(listOf(cmd))
            val operator =
                PinsBLECommandOperator(commands, PinsBLECommandOperatorType.localInstructions)
            // For an IPG the command is sent to the shared patient programmer rather than the IPG
            // itself; when that programmer is null, the run branch below reports deviceNotConnect
            // and logs it.
            val currentDevice =
                if (it.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer
                else it.currentDevice
            currentDevice?.let { device ->
                val resultInfo = operator.fire(
                    device, PinsBLEResponseType.all
                )
                // Because let is inline, this return leaves the whole suspend function, so a
                // failed send never reaches the decoding steps.
                if (!resultInfo.isSuccess) {
                    function.invoke(null, resultInfo.error)
                    return
                }

                // Only the first response in the list is decoded; any later responses are ignored.
                val info = resultInfo.resultInfo?.responseData?.first()
                if (info == null) {
                    function.invoke(null, resultInfo.error)
                } else {
                    val opener = it.opener
                    // A null result from the opener means the raw reply did not pass its protocol
                    // check. That case is reported as parserError rather than as resultInfo.error.
                    val open = opener.open(info.responseData)
                    if (open == null) {//返回值未通过解析协议
                        function.invoke(null, PinsBLEProgramError.parserError)
                    } else {
                        reformer.reformedInfo[PinsBLEPatientProgrammarResReformerKey.restoreFactorySetting] =
                            ParserInfo(
                                parser = true,
                                origin = PinsBLEUtils.byteArrayToUnsignedIntArray(open[0])
                            )
                        // The callback receives the factory's shared map, so keys written by
                        // earlier requests on the same factory come along with
                        // restoreFactorySetting.
                        function.invoke(reformer.reformedInfo, null)
                    }
                }
            } ?: run {
                function.invoke(null, PinsBLEConnectionError.deviceNotConnect)
                PinsBLELogUtils.share.PinsBLELogError(function = "恢复出厂设置," + PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect) )
            }

        }
    }

}


/**
 * Delegates pairing to ipgCommService.pairPatientProgrammer with the argument 5000 and casts the
 * result. Because of type erasure, the generic arguments of the cast are not checked at runtime.
 */
suspend fun PinsBLE.pairPateintProgrammer(): PinsBLEResult<Int, PinsBLEError> {
    return this.ipgCommService.pairPatientProgrammer(5000) as PinsBLEResult<Int, PinsBLEError>

}

/**
 * Runs a two-step exchange with rl.currentDevice directly, with no IPG routing. The first reply is
 * checked by securityRandomCheck, and the checked data feeds the second command set. The callback
 * never receives a map; the outcome is carried only in the error argument.
 */
suspend fun PinsBLE.s506_security(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    var tp = s505_connectBindDevice()
    // A null connect result ends here with both callback arguments null.
    if (tp == null) {
        function.invoke(null, null)
        return
    }
    tp?.let {
        if (!it.isSuccess) {
            function.invoke(null, it.error)
            return
        }
        it.resultInfo?.let { rl ->
            //交换密钥 安全校验 （充电器）
            val securityCCommands = rl.factory.securityAuthForCharger()
            PinsBLECommandOperator(securityCCommands, PinsBLECommandOperatorType.securityAuthForCharger)
                .fire(
                    rl.currentDevice, PinsBLEResponseType.all
                ).let { tr ->
                    if(!tr.isSuccess){
                        function.invoke(null, tr.error)
                        return
                    }
                    val responseData = tr.resultInfo?.responseData?.first()
                    if (responseData == null) {//返回值不准确
                        function.invoke(null, tr.error)
                        return
                    }
                    // securityRandomCheck returns a pair. A non-null first element is an error
                    // that stops the exchange; otherwise the second element is cast to ByteArray
                    // for the next step.
                    val check = rl.factory.securityRandomCheck(responseData.responseData)
                    if (check.first != null) {
                        function.invoke(null, check.first)
                        return
                    }
                    //发送A验证B的数据（充电器验证IPG）
                    val securityCSendRamCommands = rl.factory.securityAuthForChargerRandom(check.second as ByteArray, true)
                    // The second command set is built from the checked bytes with the flag true
                    // and sent with the same operator type. Only its error is passed to the
                    // callback, whatever the outcome.
                    PinsBLECommandOperator(securityCSendRamCommands, PinsBLECommandOperatorType.securityAuthForCharger)
                        .fire(
                            rl.currentDevice, PinsBLEResponseType.all
                        ).let { tn ->
                            function.invoke(null, tn.error)
                        }
                }
        } ?: kotlin.run {
            return
        }
    }

}


/**
 * Sends the device-type security command set once to rl.currentDevice, logs the reply's error and
 * passes only that error to the callback. As in s506_security, a null connect result is reported
 * with both arguments null.
 */
suspend fun PinsBLE.s506_securityForDeviceType(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    var tp = s505_connectBindDevice()
    if (tp == null) {
        function.invoke(null, null)
        return
    }
    tp?.let {
        if (!it.isSuccess) {
            function.invoke(null, it.error)
            return
        }
        it.resultInfo?.let { rl ->
            //按设备类型进行安全校验
            val securityCCommands = rl.factory.securityForDeviceType()
            PinsBLECommandOperator(
                securityCCommands,
                PinsBLECommandOperatorType.securityAuthForCharger
            ).fire(
                rl.currentDevice, PinsBLEResponseType.all
            ).let { tr ->
                PinsLogger.logDebug("收到数据:" + tr.error)
                function.invoke(null, tr.error)
            }
        }
    }

}

/**
 * 线圈校准
 * 返回数据第1字节为线圈校准信息，第2字节为线圈ID
 * */
suspend fun PinsBLE.St506CoilCalibration(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    val result = s505_connectBindDevice()
    if (result == null || !result.isSuccess) {
        function.invoke(null, result?.error)
        return
    }
    result.resultInfo.let {
        if (it == null) {
            function.invoke(null, result.error)
        } else {
            val reformer = it.factory
            // The calibration reply is length-checked below. At least three unsigned values must be
            // present, because indices 1 and 2 are read below.
            val cmd = reformer.coilCalibration()
            // Same flow as the factory reset: the command is packaged by the baler and fired at
            // the patient programmer when the bound device is an IPG.
            val commands = it.baler.reform(listOf(cmd))
            val operator =
                PinsBLECommandOperator(commands, PinsBLECommandOperatorType.localInstructions)
            val currentDevice =
                if (it.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer
                else it.currentDevice
            currentDevice?.let { device ->

                val resultInfo = operator.fire(
                    device, PinsBLEResponseType.all
                )
                if (!resultInfo.isSuccess) {
                    function.invoke(null, resultInfo.error)
                    return
                }

                val info = resultInfo.resultInfo?.responseData?.first()
                if (info == null) {
                    function.invoke(null, resultInfo.error)
                } else {
                    val opener = it.opener
                    val open = opener.open(info.responseData)
                    if (open == null) {//返回值未通过解析协议
                        function.invoke(null, PinsBLEProgramError.parserError)
                    } else {
                        if (open[0].size < 3) {
                            function.invoke(null, PinsBLEProgramError.parserError)
                            return
                        }
                        // Index 0 of the decoded values is skipped. Index 1 goes to
                        // coilCalibrationInformation and index 2 to coilIndex, each stored as the
                        // value plus a one-element array. Example: decoded values [x, 7, 2] store
                        // 7 with [7] for calibration and 2 with [2] for the coil index.
                        val byteArrayToUnsignedIntArray = PinsBLEUtils.byteArrayToUnsignedIntArray(open[0])
                        reformer.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilCalibrationInformation] =
                            ParserInfo(
                                byteArrayToUnsignedIntArray[1],
                                intArrayOf(byteArrayToUnsignedIntArray[1])
                            )
                        reformer.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilIndex] =
                            ParserInfo(
                                byteArrayToUnsignedIntArray[2],
                                intArrayOf(byteArrayToUnsignedIntArray[2])
                            )
                        // The shared reformedInfo map is returned, including entries from earlier
                        // requests.
                        function.invoke(reformer.reformedInfo, null)
                    }
                }
            } ?: run {
                function.invoke(null, PinsBLEConnectionError.deviceNotConnect)
                PinsBLELogUtils.share.PinsBLELogError(function = "线圈校准," + PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect) )
            }
        }
    }
}

/**
 * 设置蓝牙安全开关
 * chargeOnOff：充电器开关状态，ipgOnOff：IPG 开关状态
 * */
suspend fun PinsBLE.SetChargerBluetoothSecuritySwitch(
    chargeOnOff: Boolean,
    ipgOnOff: Boolean,
    function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit
) {
    PinsBLELogUtils.share.PinsBLELog(msg = "蓝牙安全开关,chargeOnOff:$chargeOnOff,ipgOnOff:$ipgOnOff")
    // Every failure path below both calls back with the error and logs it. By contrast, the reset
    // and calibration functions log only the not-connected case.
    val result = s505_connectBindDevice()
    if (result == null || !result.isSuccess) {
        function.invoke(null, result?.error)
        PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(result?.error))
        return
    }
    result.resultInfo.let {
        if (it == null) {
            function.invoke(null, result.error)
            PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(result.error))
        } else {
            val reformer = it.factory
            // Both switch states go into one command built by the factory.
            val cmd = reformer.setBlueSecurity(chargeOnOff, ipgOnOff)
            val commands = it.baler.reform(listOf(cmd))
            val operator =
                PinsBLECommandOperator(commands, PinsBLECommandOperatorType.localInstructions)
            val currentDevice =
                if (it.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer
                else it.currentDevice
            currentDevice?.let { device ->
                val resultInfo = operator.fire(
                    device, PinsBLEResponseType.all
                )
                // The decoding factory is chosen from the shared patient programmer's device type,
                // falling back to PINS when there is no programmer, whichever device the command
                // was sent to. It is created before the success check, so it is built even for
                // failed sends.
                val patientProgrammer = PinsBLE.shared.patientProgrammer
                val dt = patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
                val reform = DeviceRequestBaseInfoResponseReformerFactory.init(dt)
                if (!resultInfo.isSuccess) {
                    function.invoke(null, resultInfo.error)
                    PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(
                        resultInfo.error
                    ))
                    return
                }

                val info = resultInfo.resultInfo?.responseData?.first()
                if (info == null) {
                    function.invoke(null, resultInfo.error)
                    PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(
                        resultInfo.error
                    ))
                } else {
                    val opener = it.opener
                    val open = opener.open(info.responseData)
                    if (open == null) {//返回值未通过解析协议
                        function.invoke(null, PinsBLEProgramError.parserError)
                        PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(
                            PinsBLEProgramError.parserError))
                        return
                    } else {
                        // The decoded block must hold at least three bytes before it is handed to
                        // reformBluetoothSafeSwitch; shorter replies are reported as parserError.
                        if (open[0].size < 3) {
                            function.invoke(null, PinsBLEProgramError.parserError)
                            PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(
                                PinsBLEProgramError.parserError))
                            return
                        }
                        val reformedData = reform.reformBluetoothSafeSwitch(open[0])
                        // The new entries are merged into the factory's shared map, but the
                        // callback receives only reformedData, not the accumulated map.
                        reformer.reformedInfo.putAll(reformedData)
                        function.invoke(reformedData, null)
                    }
                }
            } ?: run {
                function.invoke(null, PinsBLEConnectionError.deviceNotConnect)
                PinsBLELogUtils.share.PinsBLELogError(function = "蓝牙安全开关失败,"+ PinsBLEErrorDescription(
                    PinsBLEConnectionError.deviceNotConnect
                )
                )
            }
        }
    }
}


/**
 * 设置卒中功能
 * onOff：卒中功能开关，mode：卒中模式
 */
suspend fun PinsBLE.SetStrokeFunction(
    onOff: Int,
    mode: Int,
    function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit
) {
    PinsBLELogUtils.share.PinsBLELog( msg = "设置卒中功能,onOff:$onOff,mode:$mode")
    val result = s505_connectBindDevice()
    if (result == null || !result.isSuccess) {
        function.invoke(null, result?.error)
        PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(result?.error))
        return
    }
    result.resultInfo.let {
        if (it == null) {
            function.invoke(null, result.error)
            PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(result.error))
        } else {
            val reformer = it.factory
            // onOff and mode are passed to the factory unchanged, with no range check in this
            // function.
            val cmd = reformer.setStrokeFunction(onOff, mode)
            val commands = it.baler.reform(listOf(cmd))
            val operator =
                PinsBLECommandOperator(commands, PinsBLECommandOperatorType.localInstructions)
            val currentDevice =
                if (it.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer
                else it.currentDevice
            currentDevice?.let { device ->
                val resultInfo = operator.fire(
                    device, PinsBLEResponseType.all
                )
                // As in the security switch, decoding uses a factory built from the patient
                // programmer's type, or PINS when that programmer is null.
                val patientProgrammer = PinsBLE.shared.patientProgrammer
                val dt = patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
                val reform = DeviceRequestBaseInfoResponseReformerFactory.init(dt)
                if (!resultInfo.isSuccess) {
                    function.invoke(null, resultInfo.error)
                    PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(
                        resultInfo.error
                    )
                    )
                    return
                }

                val info = resultInfo.resultInfo?.responseData?.first()
                if (info == null) {
                    function.invoke(null, resultInfo.error)
                    PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(
                        resultInfo.error
                    )
                    )
                } else {
                    val opener = it.opener
                    val open = opener.open(info.responseData)
                    if (open == null) {//返回值未通过解析协议
                        function.invoke(null, PinsBLEProgramError.parserError)
                        PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(
                            PinsBLEProgramError.parserError)
                        )
                        return
                    } else {
                        // Replies with fewer than three decoded bytes are rejected as parserError
                        // before reformStrokeFunction sees them.
                        if (open[0].size < 3) {
                            function.invoke(null, PinsBLEProgramError.parserError)
                            PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(
                                PinsBLEProgramError.parserError)
                            )
                            return
                        }
                        val reformedData = reform.reformStrokeFunction(open[0])
                        // Only the stroke entries go back to the caller, though they are also
                        // merged into the shared map.
                        reformer.reformedInfo.putAll(reformedData)
                        function.invoke(reformedData, null)
                    }
                }
            } ?: run {
                function.invoke(null, PinsBLEConnectionError.deviceNotConnect)
                PinsBLELogUtils.share.PinsBLELogError(function = "设置卒中功能失败,"+ PinsBLEErrorDescription(
                    PinsBLEConnectionError.deviceNotConnect)
                )
            }
        }
    }
}


/**
 * 存储测试
 * 返回数据第1~16字节全为0xFF时存储状态视为异常
 * */
suspend fun PinsBLE.St506StoreTest(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    val result = s505_connectBindDevice()
    if (result == null || !result.isSuccess) {
        function.invoke(null, result?.error)
        return
    }
    result.resultInfo.let {
        if (it == null) {
            function.invoke(null, result.error)
        } else {
            val reformer = it.factory
            // The command comes from requestChargeLog, and its reply is read as the storage test
            // result described above.
            val cmd = reformer.requestChargeLog()
            val commands = it.baler.reform(listOf(cmd))
            val operator =
                PinsBLECommandOperator(commands, PinsBLECommandOperatorType.localInstructions)
            val currentDevice =
                if (it.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer
                else it.currentDevice
            currentDevice?.let { device ->
                val resultInfo = operator.fire(
                    device, PinsBLEResponseType.all
                )
                if (!resultInfo.isSuccess) {
                    function.invoke(null, resultInfo.error)
                    return
                }

                val info = resultInfo.resultInfo?.responseData?.first()
                if (info == null) {
                    function.invoke(null, resultInfo.error)
                } else {
                    val opener = it.opener
                    val open = opener.open(info.responseData)
                    if (open == null) {//返回值未通过解析协议
                        function.invoke(null, PinsBLEProgramError.parserError)
                    } else {
                        // Seventeen bytes are required: index 0 plus the sixteen bytes at indices
                        // 1 through 16 that are examined below.
                        if (open[0].size < 17) {
                            function.invoke(null, PinsBLEProgramError.parserError)
                            return
                        }
                        val byteArrayToUnsignedIntArray = PinsBLEUtils.byteArrayToUnsignedIntArray(open[0])
                        // Despite its name, allFF is true when at least one of bytes 1 to 16
                        // differs from 0xFF, which reads as -1 in a signed Byte. Example: sixteen
                        // 0xFF bytes leave the filter empty, so allFF is false and the stored flag
                        // is false, the abnormal state. A single 0x00 among them makes the flag
                        // true.
                        val allFF =
                            open[0].slice(1..16).filter { t -> t.toInt() != -1 }.isNotEmpty()
                        if (!allFF)
                            reformer.reformedInfo[PinsBLEPatientProgrammarResReformerKey.storageTest] =
                                ParserInfo(
                                    false,
                                    byteArrayToUnsignedIntArray
                                )
                        else
                            reformer.reformedInfo[PinsBLEPatientProgrammarResReformerKey.storageTest] =
                                ParserInfo(
                                    true,
                                    byteArrayToUnsignedIntArray
                                )
                        // The whole decoded block is stored as the origin in both branches; only
                        // the flag differs. The shared map is then returned with any earlier
                        // entries.
                        function.invoke(reformer.reformedInfo, null)
                    }
                }
            } ?: run {
                function.invoke(null, PinsBLEConnectionError.deviceNotConnect)
                PinsBLELogUtils.share.PinsBLELogError(function = "测试存储器," + PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect) )
            }

        }
    }
}
