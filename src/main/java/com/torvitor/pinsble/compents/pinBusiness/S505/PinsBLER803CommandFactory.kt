/*
 * Builds the BLE command lists for an R803 patient programmer. Most methods look up the
 * device-type command factory from patientProgrammer.deviceType on each call and forward to it.
 * They return an empty list when no factory exists for that type. The two remote methods take a
 * different path: getPatientProgramInstruction sends a request to the optional local parser handle
 * and checks its reply. reformCommandBaler then turns that reply into device commands. A missing
 * handle, a rejected reply or an empty rebuild ends as an empty list or a failed PinsBLEResult.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.reformCommandsForChargeLogParserServe
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.commandInfoForChargeLogCollection
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import java.util.Date

/**
 * R803 指令实现代替类
 */
internal class PinsBLER803CommandFactory(
    /**
     * 程控仪设备对象
     */
    val patientProgrammer: PinsBLEDevice,
    /**
     * 本地解析代码回调
     */
    val handle: I_ParserServerHandle?
) : PinsBLEPatientProgrammerCommandFactory {

    /**
     * No factory is cached. The lookup runs again on every call, so a change to
     * patientProgrammer.deviceType takes effect on the next request.
     */
    override fun requestBaseInfo(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        // A null factory, meaning createPatientControllerFactory has no factory for this device
        // type, gives an empty list and no log entry. Callers cannot tell this apart from a
        // factory that returned no commands.
        return commandFactory?.requestBaseInfo() ?: let {
            listOf()
        }
    }

    /**
     * Uses the same lookup-and-forward pattern as requestBaseInfo. This charge-log request is
     * built locally by the device-type factory, unlike the parser-based getChargeLog below.
     */
    override fun requestChargeLog(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.requestChargeLog() ?: let {
            listOf()
        }
    }

    override fun requestChargerParameter(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.requestChargerParameter() ?: let {
            listOf()
        }
    }

    override fun volumeSetting(volume: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.volumeSetting(volume) ?: let {
            listOf()
        }
    }

    override fun promptToneTypeSetting(type: Int, tipStatus: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.promptToneTypeSetting(type, tipStatus) ?: let {
            listOf()
        }
    }

    override fun communicationModeSetting(mode: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.communicationModeSetting(mode) ?: let {
            listOf()
        }
    }

    override fun clockSetting(now: Date): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.clockSetting(now) ?: let {
            listOf()
        }
    }

    override fun chargeControl(type: Int, mode: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.chargeControl(type, mode) ?: let {
            listOf()
        }
    }

    override fun chargeStatus(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.chargeStatus() ?: let {
            listOf()
        }
    }

    override fun testInfo(on: Boolean): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.testInfo(on) ?: let {
            listOf()
        }
    }

    override fun coilCalibration(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.coilCalibration() ?: let {
            listOf()
        }
    }

    override fun resetFactorySetting(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.resetFactorySetting() ?: let {
            listOf()
        }
    }

    /**
     * Arguments and results pass through unchanged. Any checking of values such as coilType,
     * logType or mode is left to the device-type factory.
     */
    override fun r803Reset(): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.r803Reset() ?: let {
            listOf()
        }
    }

    override fun testSetPatientControllerSn(sn: String): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.testSetPatientControllerSn(sn) ?: let {
            listOf()
        }
    }

    override fun r803CoilSelect(coilType: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.r803CoilSelect(coilType) ?: let {
            listOf()
        }
    }

    override fun r803ErrorLog(logType: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.r803ErrorLog(logType) ?: let {
            listOf()
        }
    }

    override fun setPPMFrequencyMode(mode: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.setPPMFrequencyMode(mode) ?: let {
            listOf()
        }
    }

    override fun setRemoteMode(mode: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.setRemoteMode(mode) ?: let {
            listOf()
        }
    }

    /**
     * The two security flags go to the factory as they are. If there is no factory, this method
     * gives an empty list like the others.
     */
    override fun setBlueSecurity(
        chargeOnOff: Boolean,
        ipgOnOff: Boolean
    ): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.setBlueSecurity(
            chargeOnOff, ipgOnOff
        ) ?: let {
            listOf()
        }
    }

    /**
     * This method is suspend only because the forwarded factory call is suspend. It falls back to
     * an empty list in the same way.
     */
    override suspend fun setStrokeFunction(onOff: Int, mode: Int): List<PinsBLECommand> {
        val commandFactory = PinsBLEDevice.createPatientControllerFactory(patientProgrammer.deviceType)
        return commandFactory?.setStrokeFunction(
            onOff, mode
        ) ?: let {
            listOf()
        }
    }

    /**
     * 远程 - 远程程控- 获取设备信息
     */
    override suspend fun remoteParserGetDeviceInfo(): List<PinsBLECommand> {
        // Only a version entry is sent. No device data is needed to ask the parser service for the
        // device-info command.
        val param = mapOf(
            "version" to "V1"
        )
        // The GET_DEVICE_INFO instruction type selects which command the local parser service
        // should produce.
        val params = ParserServiceParams(PinsBLEIPGInsType.GET_DEVICE_INFO, param)
        val result = getPatientProgramInstruction(params)
        // Every failure here ends as an empty list. Only the log keeps the reason, so callers see
        // no error value. An empty map counts as a failure as well as a null one.
        if (!result.isSuccess || result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = " 获取设备信息指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析服务返回数据异常-error ${result.error}"
            )
            return listOf()
        }
        // 指令重组
        val commandBaler = reformCommandBaler(this.patientProgrammer, result.resultInfo!!)
        if (!commandBaler.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析指令异常-error ${result.error}"
            )
            return listOf()
        }
        // On success reformCommandBaler has already turned away an empty command list, so this
        // check covers a null resultInfo on a success result.
        if (commandBaler.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析指令为空"
            )
            return listOf()
        }
        return commandBaler.resultInfo!!
    }

    /**
     * 远程 - 远程取指令解析充电日志数组
     */
    override suspend fun getChargeLog(data: List<ByteArray>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // The raw frames read from the device are sent to the parser as one JSON string under
        // dev_info, together with the version.
        val param = mapOf(
            "version" to "V1",
            "dev_info" to JsonTools.toString(data)
        )
        val params = ParserServiceParams(PinsBLEIPGInsType.CHARGE_LOG, param)
        val result = getPatientProgramInstruction(params)
        // This path returns an error value instead of an empty list. A failed or empty parser
        // reply becomes responseError.
        if (!result.isSuccess || result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = " 获取充电日志指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析服务返回数据异常-error ${result.error}"
            )
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        // 指令重组
        val commandBaler = reformCommandBaler(this.patientProgrammer, result.resultInfo!!)
        // The rebuild error is passed on as it is. It is either parserError (the packaging step
        // returned null) or emptyChargeLog (no commands were built).
        if (!commandBaler.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取充电日志指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析指令异常-error ${result.error}"
            )
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = commandBaler.error
            )
        } else {
            // An empty list on a success result is only logged. The result is still returned to
            // the caller as a success.
            if (commandBaler.resultInfo.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取充电日志指令异常-设备型号: ${this.patientProgrammer.deviceType}-解析指令为空"
                )
            }
        }
        // The rebuild's own PinsBLEResult is returned as is, so its success flag and commands
        // reach the caller unchanged.
        return commandBaler
    }

    /**
     * 指令重组
     */
    private fun reformCommandBaler(
        deviceWrapper: PinsBLEDevice,
        instructionResult: Map<String, Any>
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // The single reply map is wrapped in a one-element list and serialized to JSON. The 0 and
        // pcCommand are passed to the packaging step as given. A null result from the packaging
        // step returns parserError at once.
        val serve = PinsBLEParserPackagingInstructionsUnit.commandInfoForChargeLogCollection(
            JsonTools.toString(listOf(instructionResult)),
            0,
            PinsBLECommandOperatorType.pcCommand
        ) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取指令异常-设备型号:${deviceWrapper.deviceType}，数组重组失败"
            )
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.parserError
            )
        }
        // This log line sits on the normal path and is written at warning level on every
        // successful packaging step.
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "获取指令，当前设备:${deviceWrapper.deviceShortInfo()}"
        )
        // Both getChargeLog and remoteParserGetDeviceInfo use this charge-log reformer to turn the
        // packaged data into commands for the given device.
        val commands = PinsBLECommandReformer.reformCommandsForChargeLogParserServe(serve, deviceWrapper)
        // An empty command list is reported as emptyChargeLog, including when the request was for
        // device info.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取指令异常-设备型号:${deviceWrapper.deviceType}，解析指令commands为空"
            )
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.emptyChargeLog
            )
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }

    /**
     * 程控仪本地解析服务获取程控仪指令
     */
    private suspend fun getPatientProgramInstruction(parserService: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用handle触发解析指令
        return handle?.let { localHandle ->
            val result = localHandle.callParserInstruction(parserService)
            // A failure from callParserInstruction is changed to responseError. Its original error
            // is kept only in the log message.
            if (!result.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取指令异常-设备型号: ${patientProgrammer.deviceType}-解析服务返回数据异常-error ${result.error}"
                )
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }
            // A success with a null map is also treated as responseError. This lets the code below
            // read the map without another null check.
            if (result.resultInfo == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取指令异常-设备型号: ${patientProgrammer.deviceType}-解析服务返回数据异常-error ${result.error}"
                )
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }
            // 解析指令
            val result_code = result.resultInfo!!.let { if (it["result_code"] != null) it["result_code"] as Int else 0 }
            // Only a result_code equal to 200 passes. A missing key defaults to 0 and fails: for
            // example, a reply with no result_code gives 0, which is not 200, so the method
            // returns responseError. A value stored under result_code that is not an Int makes the
            // `as Int` cast throw.
            if (result_code != 200) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "取指令异常-设备型号: ${patientProgrammer.deviceType}-解析服务返回数据异常-result_code:${result_code}"
                )
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }
            // The whole reply map, result_code included, is returned. reformCommandBaler
            // serializes it as it stands.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
                resultInfo = result.resultInfo,
            )
        } ?: let {
            // With no handle, nothing is requested. Both remote methods then fail: one returns an
            // empty list, the other returns responseError.
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取指令异常-设备型号: ${patientProgrammer.deviceType}-本地解析服务获取指令和解析数据的handle为null}"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
    }

}
