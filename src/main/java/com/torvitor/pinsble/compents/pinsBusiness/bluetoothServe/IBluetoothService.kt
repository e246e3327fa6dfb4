/*
 * Connects a BLE device by id, then authenticates it, and returns the device or a PinsBLEError.
 * connect drives the flow. IPG types get one direct connectDevice attempt. Other types retry
 * loopConnectBindedDevice inside a PinsBLELoopTask on a GlobalScope coroutine and hand the outcome
 * to BLESemaphoreBlockingManager under a key made of the semaphore description plus deviceId. Each
 * attempt runs connectDevice (manager connect, type and serial update, optional MTU change) and
 * stores the device as PinsBLE.shared.patientProgrammer. It then stops for the bind flow, runs the
 * two-command charger security exchange, or sends the password, and disconnects when
 * authentication fails. Attempts are counted in the shared PinsBLELogUtils.share.connennctCount.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe

import android.os.SystemClock
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.central.connectDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLELoopTask
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.chargerConnectShouldStopError
import com.torvitor.pinsble.utils.toHexStringWithFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Has no members of its own. connect, loopConnectBindedDevice, connectDevice and sendPassword are
 * declared as extensions on it.
 */
interface IBluetoothService : IService {

}

/**
 * Renders the option names in the set's iteration order, joined by commas with no spaces. For
 * example, {BIND_DEVICE_SECURITY, FIRST_TELEMETRY} gives "BIND_DEVICE_SECURITY,FIRST_TELEMETRY",
 * and an empty set gives an empty string. Inside this package, a no-argument call resolves to this
 * function rather than the standard library default, which uses ", ".
 */
fun Set<PinsBLEConnectOption>.joinToString(): String {
   return  this.joinToString(",") { it.name }
}

/**
 * For an IPG type, it makes one connectDevice call with no retry, no patientProgrammer assignment,
 * no attempt counting and no password. Every other type goes through the retry loop below, and the
 * caller gets the last attempt's result, userCancel, or connectionFail.
 */
suspend fun IBluetoothService.connect(
    options: Set<PinsBLEConnectOption>,
    deviceId: String,
    deviceName: String,
    deviceType: PinsBLEDeviceType,
    timeout: Long
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // 刺激器，一次连接，后续连接怎么返回就怎么返回
    if (deviceType.isIpg()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备：当前为刺激器, deviceId: $deviceId, deviceName: $deviceName, deviceType: $deviceType"
        )
        return connectDevice(timeout, deviceId, deviceName, deviceType)
    } else {
        // This same loopTask instance is run by the coroutine and is read afterwards for canceled.
        // Replacing it in either place would break cancellation reporting.
        val loopTask = PinsBLELoopTask(
            PinsBLESemaphoreType.loopConnectDevice.description + deviceId, timeout
        )
        PinsBleTimer.shared.appendLoopTask(loopTask)
        // setResult in the coroutine must use exactly this key (description plus deviceId) and
        // deviceId as identifier, or the result posted there never matches this operation.
        val result: PinsBLEResult<PinsBLEDevice, PinsBLEError>? = BLESemaphoreBlockingManager.shared.syncAddOperation(
            PinsBLESemaphoreType.loopConnectDevice.description + deviceId, deviceId
        ) {
            // A GlobalScope coroutine is not cancelled along with the caller. Looping ends only
            // where the code calls loopTask.finish.
            GlobalScope.launch {
                // The counter is a field of a shared singleton. The reset makes the count below
                // start from this call, but any connect running at the same time for another
                // device increments the same field.
                PinsBLELogUtils.share.connennctCount = 0//每次循环连接置0
                loopTask.runLoopTask {
                    PinsBLELogUtils.share.PinsBLELogDebug("走这里1111111111")
                    // Each attempt increments the counter before connecting, so after attempt n
                    // the counter reads n unless a successful password step reset it.
                    val innerResult = loopConnectBindedDevice(
                        timeout, options, deviceId, deviceName, 3, deviceType
                    )
                    if (innerResult.isSuccess) {
                        // The loop is finished before the result is posted, so no further attempt
                        // starts after success.
                        loopTask.finish()
                        BLESemaphoreBlockingManager.shared.setResult(
                            result = innerResult,
                            semphoreType = PinsBLESemaphoreType.loopConnectDevice.description + deviceId,
                            operationIdentifier = deviceId
                        )
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            msg = "患者控制器/充电器连接成功,结束计时器循环，options: ${options.joinToString()}, deviceId: $deviceId, deviceName: $deviceName, deviceType: $deviceType",
                            summaryState = SummaryState.USE_SUMMARY
                        )
                    } else {
                        // Worked case: with the counter reset to 0, the fourth failed attempt
                        // leaves it at 4, and 4 > 3 ends the loop, unless checkCondition or
                        // chargerConnectShouldStopError ends it sooner. A null error is checked as
                        // unKnownError.
                        loopTask.refreshLoopCount()
                        // 循环条件到达、连接超过3次或遇到需停止的错误时结束循环
                        if (loopTask.checkCondition() || PinsBLELogUtils.share.connennctCount > 3
                            || chargerConnectShouldStopError(innerResult.error ?: PinsBLEProgramError.unKnownError)
                        ) {
                            // The failed attempt's own result, including its error, becomes the
                            // final result. When none of the conditions hold, nothing is posted
                            // for this attempt.
                            loopTask.finish()
                            BLESemaphoreBlockingManager.shared.setResult(
                                result = innerResult,
                                semphoreType = PinsBLESemaphoreType.loopConnectDevice.description + deviceId,
                                operationIdentifier = deviceId
                            )
                            PinsBLELogUtils.share.PinsBLELogWaring(
                                msg = "患者控制器/充电器连接失败，结束计时器循环，options: ${options.joinToString()}, deviceId: $deviceId, deviceName: $deviceName, deviceType: $deviceType",
                                summaryState = SummaryState.USE_SUMMARY
                            )
                        }
                    }
                }

            }

        }
        PinsBLELogUtils.share.PinsBLELog(msg = "走这里3333")
        // 如果被取消了
        if (loopTask.canceled) {
            // Cancellation is checked before the result, so a canceled task yields userCancel even
            // if the loop already posted a result.
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "用户主动取消，调用{loopTask.canceled}，timeout:${timeout},deviceId:${deviceId},deviceName:${deviceName},deviceType:${deviceType}",
                summaryState = SummaryState.USE_SUMMARY
            )
            PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = PinsBLEProgramError.userCancel)
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                error = PinsBLEProgramError.userCancel
            )
        } else if (result == null) {
            // A null result is turned into connectionFail.
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用连接方法返回数据为 null，timeout:${timeout},deviceId:${deviceId},deviceName:${deviceName},deviceType:${deviceType}",
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                error = PinsBLEConnectionError.connectionFail
            )
        }
        // This is either the successful device or the error from the attempt that ended the loop.
        return result
    }
}

/**
 * Makes one full attempt: connect, record the device, then authenticate according to options and
 * device type. The order of the branches matters: BIND_DEVICE_SECURITY wins over charger
 * authentication, and the password branch takes everything else.
 */
suspend fun IBluetoothService.loopConnectBindedDevice(
    timeOut: Long,
    options: Set<PinsBLEConnectOption>,
    deviceId: String,
    deviceName: String,
    maxLoop: Int = 3,
    deviceType: PinsBLEDeviceType
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // The counter goes up before connectDevice, so a failed connect still counts as an attempt in
    // connect's > 3 check.
    PinsBLELogUtils.share.connennctCount++
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "第${PinsBLELogUtils.share.connennctCount}次连接,deviceId:$deviceId,deviceType:${deviceType.name}",
        logInfo = linkedMapOf("deviceId" to deviceId, "deviceType" to deviceType.name),
        summaryState = SummaryState.USE_SUMMARY
    )
    val result = connectDevice(timeOut, deviceId, deviceName, deviceType)
    if (result.isSuccess.not()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "第${PinsBLELogUtils.share.connennctCount}次连接失败,失败原因：${result.error.PinsBLEErrorDescription()}，deviceId:$deviceId,deviceType:${deviceType.name}",
            logInfo = linkedMapOf("deviceId" to deviceId, "deviceType" to deviceType.name),
            summaryState = SummaryState.USE_SUMMARY
        )
        return result
    }

    // A success with no device is treated as connectionFail.
    if (result.resultInfo == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "第${PinsBLELogUtils.share.connennctCount}次连接失败,失败原因：连接方法返回的设备为空，deviceId:$deviceId,deviceType:${deviceType.name}",
            logInfo = linkedMapOf("deviceId" to deviceId, "deviceType" to deviceType.name),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
            error = PinsBLEConnectionError.connectionFail
        )
    }

    val connectionPeripheral = result.resultInfo!!
    // The device is recorded before authentication. It stays set after a failed password or a
    // failed first charger step; only a failed second charger step clears it.
    PinsBLE.shared.patientProgrammer = connectionPeripheral

    // 如果是绑定流程，则不发送密码，直接返回成功
    if (options.contains(PinsBLEConnectOption.BIND_DEVICE_SECURITY)) {
        // The bind flow returns the connected device with no password or security exchange, and it
        // leaves the attempt counter as it is.
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "当前是绑定设备安全认证流程"
        )
        return result
    } else if (connectionPeripheral.deviceType.needSendSSecurityAuth() && PinsBLE.shared.appType.supportChargeAuth()) {
        // R80X充电器 发送安全认证
        val secResult = sendR80xSecurityAuthForCharger(connectionPeripheral)
        if (secResult.isSuccess) {
            return result
        } else {
            // 失败的话主动断连
            val disResult = disconnectDevice(connectionPeripheral)
            // If the disconnect fails, its error is returned in place of the authentication error.
            if (!disResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "断连设备失败，${disResult.error.PinsBLEErrorDescription()},deviceType:${connectionPeripheral.deviceType.name}"
                )
                return disResult
            }
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                error = secResult.error
            )
        }
    } else {
        // isIpg comes from the requested type. For an IPG type, sendPassword succeeds with OK200
        // without sending anything.
        val isIpg = deviceType.isIpg()
        //发送密码
        val psdResult = sendPassword(isIpg = isIpg, device = connectionPeripheral)
        if (psdResult.isSuccess) {
            // Only a fully authenticated password path resets the counter to 0.
            PinsBLELogUtils.share.connennctCount = 0
            psdResult.resultInfo?.let {
                // On the IPG path, sendPassword does not touch the device, so this assignment is
                // what sets deviceAgreement there.
                connectionPeripheral.deviceAgreement = it
            }
            // 所有流程成功
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(connectionPeripheral)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "发密码失败，${psdResult.error.PinsBLEErrorDescription()}"
                        + ",deviceType:${connectionPeripheral.deviceType}"
            )

            // The same error precedence applies as in the charger branch: a failed disconnect
            // hides the password error.
            val disResult = disconnectDevice(connectionPeripheral)
            if (!disResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "断连设备失败，${disResult.error.PinsBLEErrorDescription()},deviceType:${connectionPeripheral.deviceType.name}"
                )
                return disResult
            }

            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                error = psdResult.error
            )
        }
    }
}

/**
 * Runs a two-command exchange. The first command fetches a random value from the charger,
 * securityRandomCheck validates it, and the second command sends the value built from it. device
 * is used only to pick the factory and for logging; both commands go through
 * PinsBLE.shared.sendCommands.
 */
suspend fun sendR80xSecurityAuthForCharger(device: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // A null factory yields factoryNotInit; .also logs after the failure has been built.
    val controllerFactory = PinsBLEDevice.createPatientControllerFactory(
        deviceType = device.deviceType
    ) ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
        error = PinsBLEProgramError.factoryNotInit
    ).also {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "充电器安全认证失败:${device.deviceShortInfo()}"
        )
    }

    // oneCmd, command and result are vars because the second step reuses them.
    var oneCmd = controllerFactory.securityAuthForCharger()
    var command = PinsBLECommandReformer.reformCommandsForLocalInstruction(
        commands = listOf(oneCmd),
        operatorType = PinsBLECommandOperatorType.securityAuthForCharger
    )
    var result = PinsBLE.shared.sendCommands(
        command,
        PinsBLECommandOperatorType.securityAuthForCharger,
        PatientProgrammerCommuType.PPMBLE,
        PinsBLECommandOpenType.openCommand
    )

    // 获取随机数指令失败
    if (result.isSuccess.not()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "充电器安全认证失败,获取随机数指令失败"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = result.error
        )
    }

    // 检查充电器随机数
    val responseData = result.resultInfo?.response ?: byteArrayOf()
    // A null resultInfo and an empty response both end here as errorSecurityAuth.
    if (responseData.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "充电器安全认证失败,获取充电器随机数返回数据为空"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = PinsBLEProgramError.errorSecurityAuth
        )
    }

    // 合法性校验
    val aesResponse = controllerFactory.securityRandomCheck(responseData)
    // A non-null first element means validation failed and is returned as the error. The second
    // element is the payload for the next command.
    if (aesResponse.first != null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "充电器安全认证失败,校验获取随机数指令失败,${aesResponse.first.PinsBLEErrorDescription()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = aesResponse.first
        )
    }

    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "充电器安全认证，获取随机数成功, ${aesResponse.second.toHexStringWithFormat()} ",
        summaryState = SummaryState.USE_SUMMARY
    )

    // 发送校验数据
    oneCmd = controllerFactory.securityAuthForChargerRandom(
        random = aesResponse.second, isBleSecurity = true
    )
    command = PinsBLECommandReformer.reformCommandsForLocalInstruction(
        commands = listOf(oneCmd),
        operatorType = PinsBLECommandOperatorType.securityAuthForCharger
    )
    result = PinsBLE.shared.sendCommands(
        command,
        PinsBLECommandOperatorType.securityAuthForCharger,
        PatientProgrammerCommuType.PPMBLE,
        PinsBLECommandOpenType.openCommand
    )
    // 校验结果
    if (result.isSuccess.not()) {
        // This failure path is the only one in the exchange that clears patientProgrammer.
        PinsBLE.shared.patientProgrammer = null
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "充电器安全认证失败:${result.error.PinsBLEErrorDescription()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = result.error
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "充电器安全认证成功",
        summaryState = SummaryState.USE_SUMMARY
    )
    // Returns the second command's result, not the first one's.
    return result
}

/**
 * The manager's result is cast unchecked to the device result type. On success, the returned
 * device may have had its type overwritten, the IPG serial pushed into ipgInfo, and its MTU
 * raised.
 */
private suspend fun IBluetoothService.connectDevice(
    timeOut: Long, deviceId: String, deviceName: String, deviceType: PinsBLEDeviceType
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    val result = PinsBLEConnectionManager.instance.connectDevice(
        timeOut, deviceId, deviceName, deviceType
    ) as PinsBLEResult<PinsBLEDevice, PinsBLEError>
    if (result.isSuccess.not()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            function = object {}.javaClass.enclosingMethod?.name,
            msg = "stp1 连接设备失败,deviceType:${deviceType.name}，${result.error.PinsBLEErrorDescription()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        return result
    }

    // A success without a device becomes connectionFail.
    if (result.resultInfo == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            function = object {}.javaClass.enclosingMethod?.name,
            msg = "stp1 连接设备失败,返回设备空,deviceType:${deviceType.name}，${result.error.PinsBLEErrorDescription()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
            error = PinsBLEConnectionError.connectionFail
        )
    }

    val device = result.resultInfo!!
    // For PINS, the type reported by the manager is kept; any other requested type overwrites it.
    if (deviceType != PinsBLEDeviceType.PINS) {
        device.deviceType = deviceType
        // The serial falls back to the device name when serialString is empty. For example, an
        // empty serialString with name "X1" gives "X1". Only IPG types with a non-empty result
        // update ipgInfo, and a null ipgInfo is skipped.
        val serial = device.serialString.ifEmpty { device.name }
        if (deviceType.isIpg() && serial.isNotEmpty()) {
            val ipg = PinsBLE.shared.ipgInfo
            ipg?.updateSerial(serial)
        }
    }

    var needChangeMtu = false
    // Both SharedPreferences flags default to false. set_programmer_mtu applies to non-IPG types
    // and set_ipg_mtu to IPG types.
    val changeMtuEnablePatient = SpTools.getBoolean("set_programmer_mtu", false)
    val changeMtuEnableIpg = SpTools.getBoolean("set_ipg_mtu", false)
    // The type's own needChangeMtu takes priority. For example, a non-IPG type whose needChangeMtu
    // is false still changes the MTU when set_programmer_mtu is true.
    if (deviceType.needChangeMtu()) {
        needChangeMtu = deviceType.needChangeMtu()
    } else if ((deviceType.isIpg() && changeMtuEnableIpg) || (deviceType.isIpg()
            .not() && changeMtuEnablePatient)
    ) {
        needChangeMtu = true
    }

    if (needChangeMtu) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            function = object {}.javaClass.enclosingMethod?.name,
            msg = "stp1 开始修改mtu，deviceType:${deviceType.name}",
            summaryState = SummaryState.USE_SUMMARY
        )
        // It requests PinsBLEConfig.DEVICE_MAX_MTU, and resultInfo is logged as the resulting mtu.
        var mtu: Int = PinsBLEConfig.DEVICE_MAX_MTU
        val mtuResult = device.setBLEMTU(mtu)
        if (mtuResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                function = object {}.javaClass.enclosingMethod?.name,
                msg = "stp1 修改mtu成功,mtu:${mtuResult.resultInfo},deviceType:${deviceType.name}",
                summaryState = SummaryState.USE_SUMMARY
            )
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                function = object {}.javaClass.enclosingMethod?.name,
                msg = "stp1 修改mtu失败,deviceType:${deviceType.name},${mtuResult.error.PinsBLEErrorDescription()}",
                summaryState = SummaryState.USE_SUMMARY
            )
        }
        // An MTU failure returns changeMTUFail instead of the device, and the setBLEMTU error
        // appears only in the log.
        if (mtuResult.isSuccess.not()) {
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                error = PinsBLEConnectionError.changeMTUFail
            )
        }
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "stp1 连接设备结束——连接设备成功,deviceType: $deviceType, deviceName: $deviceName, deviceId: $deviceId, deviceType: $deviceType, deviceName: $deviceName",
        summaryState = SummaryState.USE_SUMMARY
    )
    // The manager's original result is returned, carrying the device mutated above.
    return result
}


/**
 * For IPG, it returns OK200 without sending anything and without setting deviceAgreement.
 * Otherwise it fires the password operator and maps the response to an agreement or an error.
 */
suspend fun IBluetoothService.sendPassword(
    isIpg: Boolean = false, device: PinsBLEDevice
): PinsBLEResult<PinsBLEAgreement, PinsBLEError> {
    if (isIpg) {
        PinsBLELogUtils.share.PinsBLELog(
            function = object {}.javaClass.enclosingMethod.name,
            "当前设备是不是控制器，无需发密码",
            linkedMapOf("isIpg" to isIpg),
        )
        return PinsBLEResult<PinsBLEAgreement, PinsBLEError>().success(PinsBLEAgreement.OK200)
    }
    // SystemClock.sleep blocks the current thread for 80 ms rather than suspending.
    SystemClock.sleep(80)
    PinsBLELogUtils.share.PinsBLELog(
        function = object {}.javaClass.enclosingMethod.name,
        "开始控制器发密码",
        linkedMapOf("deviceType" to device.deviceType.name, "deviceId" to device.deviceId),
        summaryState = SummaryState.USE_SUMMARY
    )

    val operat = PinsBLECommandFactory.reformPasswordOperator()
    // PinsBLEResponseType.all is passed as the response type for the password operator.
    val result = operat.fire(device, PinsBLEResponseType.all)
    // 发送成功
    if (result.isSuccess) {
        // A successful send without an agreement still counts as passwordError. With an agreement,
        // the agreement is stored on the device and returned.
        if (result.resultInfo != null && result.resultInfo!!.agreement != null) {
            PinsBLELogUtils.share.PinsBLELog(
                function = object {}.javaClass.enclosingMethod.name,
                "控制器发密码成功",
                linkedMapOf(
                    "指令" to JsonTools.toString(PinsBLECommandCodes.kPwdData),
                    "返回数据" to JsonTools.toString(result.resultInfo?.responseData?.lastOrNull())
                )
            )
            device.deviceAgreement = result.resultInfo!!.agreement!!
            return PinsBLEResult<PinsBLEAgreement, PinsBLEError>().success(result.resultInfo!!.agreement!!)
        } else {
            PinsBLELogUtils.share.PinsBLELog(
                function = object {}.javaClass.enclosingMethod.name,
                "控制器发密码失败",
                linkedMapOf(
                    "指令" to JsonTools.toString(PinsBLECommandCodes.kPwdData),
                    "返回数据" to JsonTools.toString(result.resultInfo?.responseData?.lastOrNull())
                )
            )
            return PinsBLEResult<PinsBLEAgreement, PinsBLEError>().failure(
                error = PinsBLECommandError.passwordError
            )
        }
    } else {
        val responseData = result.resultInfo?.responseData
        // When the send fails, the last response entry's data is logged, with an empty array used
        // when there are no responses or the last one has no data.
        val lastData = when {
            responseData.isNullOrEmpty() -> byteArrayOf() // 为空时返回空 byteArray
            else -> responseData.last()?.responseData ?: byteArrayOf() // 非空时取最后一个
        }

        // 记录错误日志
        PinsBLELogUtils.share.PinsBLELog(
            msg = "控制器发密码失败",
            logInfo = linkedMapOf(
                "指令" to JsonTools.toString(PinsBLECommandCodes.kPwdData),
                "返回数据" to JsonTools.toString(lastData),
                "error" to result.error.PinsBLEErrorDescription()
            )
        )
        // The operator's own error is passed through unchanged.
        return PinsBLEResult<PinsBLEAgreement, PinsBLEError>().failure(
            resultInfo = null, error = result.error
        )
    }
}

suspend fun disconnectDevice(device: PinsBLEDevice): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // A device that has never been connected gets success with a null device and no close call.
    if (device.hasBeenConnected) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "主动断连设备,${device?.deviceType?.name}"
        )

        return PinsBLEConnectionManager.instance.closeBLEConnection(device)
    } else {
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(null)
    }
}
