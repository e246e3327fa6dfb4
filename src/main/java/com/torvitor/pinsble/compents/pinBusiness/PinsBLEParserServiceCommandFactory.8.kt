package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

// Builds IPG stimulation and loop on/off command lists: the parameters are passed
// through the reformer, packed locally and turned into the resulting commands.
class PinsBLEParserServiceCommandFactory(): PinsBLEIPGCommandFactory {
    /**
     * Every failure path logs a warning and returns an empty list instead of throwing, so callers
     * must treat an empty result as "no command could be built". The value of on is passed through
     * unchanged as model.data.
     */
    override suspend fun stimulationOnoff(on: Int): List<PinsBLECommand> {

        val currentDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(commandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令-当前设备未连接")
            return listOf()
        }
        // Without handshake data the reformer has nothing to pack against, so an empty handshake
        // stops here before any model is built.
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令-设备型号: ${currentDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        val model = ParserServiceInstructionSingleProgramParamsModel()
        model.handshakeResult = handshakeResult
        model.model = ipgModel
        // Here the protocol type depends only on whether PinsBLE.shared.bluetoothIpg is set: 1
        // when it is, 2 when it is null.
        model.protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // A null serial number is sent as 0.
        model.sn = getSnInt() ?: 0
        model.data = on
        model.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        val result = commandsParamsReformer?.stimulationOnoffParamsReformer(model = model)
        // A null commandsParamsReformer gives a null result, which also fails this check and
        // returns an empty list.
        if (result?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}" + "-error ${result?.error}")
            return listOf()
        }

        val info = result.resultInfo
        if (info.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}" + "-入参为空")
            return listOf()
        }

        // 本地组包
        val localCommandResult: PinsBLEResult<Map<String, Any>, PinsBLEError>
        val insType = PinsBLEIPGInsType.STIM_ONOFF
        val parserServiceRequestData = ParserServiceParams(insType, info)
        localCommandResult = getLocalInstructionParameters(parserServiceRequestData)
        // Both a failed result and an empty map are rejected, so the non-null assertion on
        // resultInfo below cannot fail.
        if (!localCommandResult.isSuccess || localCommandResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析服务返回数据异常-error ${localCommandResult.error}")
            return listOf()
        }

        // 适配指令层指令处理
        val cmdResult = reformCommandBaler(ipgModel, currentDevice, localCommandResult.resultInfo!!)
        if (!cmdResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析指令异常-error ${cmdResult.error}")
            return listOf()
        }

        // The safe cast turns a result that is not a list into null, which is then handled like an
        // empty command list.
        val commands = cmdResult.resultInfo as? List<PinsBLECommand>
        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析指令为空")
            return listOf()
        }

        return cmdResult.resultInfo as List<PinsBLECommand>

    }

    override suspend fun loopOnoff(on: Int): List<PinsBLECommand> {

        val currentDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(commandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令-当前设备未连接")
            return listOf()
        }
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令-设备型号: ${currentDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val currentConnectDevice = PinsBLE.shared.getCurrentDevice(commandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        // Unlike stimulationOnoff, the protocol type comes from the connected device's agreement:
        // 2 for OK300, otherwise 1, including when no current device is found.
        val protocolType = if (currentConnectDevice?.deviceAgreement == PinsBLEAgreement.OK300) 2 else 1
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        // Only the loop switch sets operatorType, derived from the IPG type.
        val operateType = ipgInfo.ipgType.operationTypeForLoopSwitch()
        val model = ParserServiceInstructionSingleProgramParamsModel()
        model.handshakeResult = handshakeResult
        model.model = ipgModel
        model.protocolType = protocolType
        model.operatorType = operateType
        model.sn = getSnInt() ?: 0
        model.data = on
        model.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        val result = commandsParamsReformer?.loopOnoffParamsReformer(model = model)
        // A null commandsParamsReformer gives a null result, which also fails this check and
        // returns an empty list.
        if (result?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}" + "-error ${result?.error}")
            return listOf()
        }

        val info = result.resultInfo
        if (info.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}" + "-入参为空")
            return listOf()
        }

        // 本地组包
        val localCommandResult: PinsBLEResult<Map<String, Any>, PinsBLEError>
        val insType = PinsBLEIPGInsType.STIM_ONOFF
        val parserServiceRequestData = ParserServiceParams(insType, info)
        localCommandResult = getLocalInstructionParameters(parserServiceRequestData)
        // Both a failed result and an empty map are rejected, so the non-null assertion on
        // resultInfo below cannot fail.
        if (!localCommandResult.isSuccess || localCommandResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析服务返回数据异常-error ${localCommandResult.error}")
            return listOf()
        }

        // 适配指令层指令处理
        val cmdResult = reformCommandBaler(ipgModel, currentDevice, localCommandResult.resultInfo!!)
        if (!cmdResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析指令异常-error ${cmdResult.error}")
            return listOf()
        }

        val commands = cmdResult.resultInfo as? List<PinsBLECommand>
        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(technical = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析指令为空")
            return listOf()
        }

        return cmdResult.resultInfo as List<PinsBLECommand>

    }

}
