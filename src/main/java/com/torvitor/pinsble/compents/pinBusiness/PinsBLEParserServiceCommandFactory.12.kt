package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds IPG command lists through a three-stage pipeline: the params reformer, then
 * getLocalInstructionParameters, then reformCommandBaler. Any failed or empty stage logs a warning
 * and yields an empty list, so callers see no result rather than an exception.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * Supplies the sn field of every request and falls back to 0 when null.
     */
    private var snInt: Int? = null

    /**
     * Builds the commands that switch MRI mode on or off for the connected device.
     */
    override suspend fun mriCtrl(on: Boolean): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions

        ) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令-当前设备未连接"
            )
            return emptyList()
        }

        // The handshake result is required; without it no parameters can be built, so an empty
        // handshake stops here.
        val handshakeData = getIpgInfo().getHandShakeResule()

        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令-设备型号: ${device.getDeviceType()} 握手数据为空"
            )
            return emptyList()
        }

        // Protocol type is 1 when a bluetoothIpg instance is present and 2 otherwise; the same
        // choice is made for every command built here.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val model = getIpgInfo().getIpgType().getRawValue().toInt()
        // Both the operation type and the data field come from the same flag, on = 1 and off = 0,
        // so they always agree.
        val operatiobType = getIpgInfo().getIpgType().operationTypeForMriMode(if (on) 1 else 0)
        val params = ParserServiceInstructionSingleProgramParamsModel().apply {
            handshakeResult = handshakeData
            this.model = model
            this.protocolType = protocolType
            // A missing serial number is sent as 0 rather than aborting the build.
            sn = getSnInt()?:0
            this.operatorType = operatiobType
            data = if (on) 1 else 0
            // The reformer receives a deepCopy of the parser info rather than the object returned
            // by getParserInfo.
            parserServiceTeleproData = getIpgInfo().getParserInfo().deepCopy()
        }

        // With no reformer set, this is null and the method returns an empty list before any
        // further stage runs.
        val commandParams = commandsParamsReformer?.mriCtrlParamsReformer(params)

        if (commandParams == null || !commandParams.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.getDeviceType()}-error ${commandParams?.error}"
            )
            return emptyList()
        }

        // An unchecked cast; a null or empty map is treated the same as a failed reformer call.
        val commandParamsInfo = commandParams.resultInfo as Map<String, Any>?

        if (commandParamsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关异常-设备型号: ${device.getDeviceType()}-入参为空"
            )
            return emptyList()
        }
        val instructionParams =  ParserServiceParams(
            PinsBLEIPGInsType.MRI_CTRL,
            commandParamsInfo
        )

        // The second stage turns the reformer output, tagged with MRI_CTRL, into instruction
        // parameters.
        val instructionParamsResult = getLocalInstructionParameters(instructionParams)
        if (!instructionParamsResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.getDeviceType()}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val instructionParamsResultInfo = instructionParamsResult.resultInfo as Map<String, Any>?

        if (instructionParamsResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.getDeviceType()}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        // The model code used here is the same one sent to the reformer, so both stages see the
        // same device type.
        val result = reformCommandBaler(
            model,
            device,
            instructionParamsResultInfo
        )

        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.getDeviceType()}-解析指令异常-error ${result.error}"
            )
            return emptyList()
        }

        val commands = result.resultInfo

        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.getDeviceType()}-解析指令为空"
            )
            return emptyList()
        }

        // Non-null and non-empty at this point, as checked above.
        return result.resultInfo!!
    }

    /**
     * Builds the commands that switch scheduled stimulation on or off for the connected device.
     */
    override suspend fun programSchthy(
        on: Boolean,
        telemetryPlusInfo: Map<PinsBLEIPGResReformerKey, ParserInfo>
    ): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions

        ) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令-当前设备未连接"
            )
            return emptyList()
        }

        val handshakeData = getIpgInfo().getHandShakeResule()

        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令-设备型号: ${device.getDeviceType()} 握手数据为空"
            )
            return emptyList()
        }

        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val model = getIpgInfo().getIpgType().getRawValue().toInt()
        // Same pipeline as mriCtrl, with the operation type taken from the scheduled-stimulation
        // mapping instead.
        val operatiobType = getIpgInfo().getIpgType().operationTypeForSchthy(if (on) 1 else 0)
        val params = ParserServiceInstructionSingleProgramParamsModel().apply {
            handshakeResult = handshakeData
            this.model = model
            this.protocolType = protocolType
            sn = getSnInt()?:0
            this.operatorType = operatiobType
            data = if (on) 1 else 0
            parserServiceTeleproData = getIpgInfo().getParserInfo().deepCopy()
        }

        val commandParams = commandsParamsReformer?.programSchthyParamsReformer(params)

        if (commandParams == null || !commandParams.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.getDeviceType()}-error ${commandParams?.error}"
            )
            return emptyList()
        }

        val commandParamsInfo = commandParams.resultInfo as Map<String, Any>?

        if (commandParamsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关异常-设备型号: ${device.getDeviceType()}-入参为空"
            )
            return emptyList()
        }
        val instructionParams =  ParserServiceParams(
            PinsBLEIPGInsType.PROM_SCHY,
            commandParamsInfo
        )

        // The second stage is tagged PROM_SCHY here, which is the only difference from the MRI
        // request apart from the reformer method called.
        val instructionParamsResult = getLocalInstructionParameters(instructionParams)
        if (!instructionParamsResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.getDeviceType()}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val instructionParamsResultInfo = instructionParamsResult.resultInfo as Map<String, Any>?

        if (instructionParamsResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.getDeviceType()}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val result = reformCommandBaler(
            model,
            device,
            instructionParamsResultInfo
        )

        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.getDeviceType()}-解析指令异常-error ${result.error}"
            )
            return emptyList()
        }

        val commands = result.resultInfo

        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.getDeviceType()}-解析指令为空"
            )
            return emptyList()
        }

        // Non-null and non-empty at this point, as checked above.
        return result.resultInfo!!
    }
}
