package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds BLE commands through a chain of steps. Any failed step logs a warning and returns an
 * empty list, so an empty result means failure and only the log says why.
 */
class PinsBLEParserServiceCommandFactory() :
    PinsBLEIPGCommandFactory {

    /// 命令入参处理器
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * Steps run in order: connected device, handshake, parameter model, reformer, parser service,
     * packing into BLE commands. Each step needs the output of the one before it.
     */
    override suspend fun getOperationLog(): List<PinsBLECommand> {
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-当前设备未连接")
            return listOf()
        }

        val handShakeResule: ByteArray =
            getIpgInfo().getHandShakeResule()
        // Parameters are never built without handshake data, so an empty handshake stops the chain
        // here.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType} 握手数据为空")
            return listOf()
        }
        // 蓝牙连接方式
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgType = getIpgInfo().getIpgType().rawValue.toInt()
        val commandParamsReformer = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.model = ipgType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            // The operation log request always sends operator type 0 and data 0. Only the group
            // switch takes its operator type from the IPG type.
            this.operatorType = 0
            // A missing serial number is sent as 0 rather than stopping the request.
            this.sn = this@PinsBLEParserServiceCommandFactory.getSnInt() ?: 0
            this.data = 0
            this.parserServiceTeleproData = deepCopy(getIpgInfo().getParserInfo())
        }

        // If no reformer has been set, this is null, the check below fails, and the method returns
        // an empty list.
        val reformedParamsResult = commandsParamsReformer?.getOperationLogParamsReformer(commandParamsReformer)
        // Comparing with true treats a null result like a failed one, and lets the lines below
        // read it as non-null.
        if (reformedParamsResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType}-error ${reformedParamsResult?.error}"
            )
            return listOf()
        }
        val reformedParams = reformedParamsResult.resultInfo as? Map<*, *>
        if (reformedParams == null || reformedParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.GET_OPERATION_LOG, reformedParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params)
        val localInstructionParameters = localInstructionParametersResult.resultInfo
        // The parser result must report success and also hold a non-empty value before it is
        // packed.
        if (localInstructionParametersResult.isSuccess != true || localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}")
            return listOf()
        }
        val bleCommandResult = reformCommandBaler(ipgType, device, localInstructionParameters)
        if (bleCommandResult.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析指令异常-error ${bleCommandResult.error}")
            return listOf()
        }
        // A result that is not a collection is treated the same as an empty one.
        val bleCommand = bleCommandResult.resultInfo as? Collection<*>
        if (bleCommand == null || bleCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析指令为空")
            return listOf()
        }
        return bleCommand as List<PinsBLECommand>
    }

    override suspend fun programGroup(groupId: Int): List<PinsBLECommand> {
        val description = "切换程序组"
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取${description}指令-当前设备未连接")
            return listOf()
        }
        val handShakeResule: ByteArray =
            getIpgInfo().getHandShakeResule()
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取切换程序组指令-设备型号: ${device.deviceType} 握手数据为空")
            return listOf()
        }
        // 蓝牙连接方式
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgType = getIpgInfo().getIpgType().rawValue.toInt()
        // The operator type for selecting a group depends on the connected IPG type, so it is read
        // again for each call.
        val operationTypeForSelectGroup = getIpgInfo().getIpgType().operationTypeForSelectGroup()
        val commandParamsReformer = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.model = ipgType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            this.operatorType = operationTypeForSelectGroup
            this.sn = this@PinsBLEParserServiceCommandFactory.getSnInt() ?: 0
            // groupId is passed through unchecked. The reformer or the parser service decides if
            // it is valid.
            this.groupId = groupId
            this.data = 0
            this.parserServiceTeleproData = deepCopy(getIpgInfo().getParserInfo())
        }

        val reformedParamsResult = commandsParamsReformer?.groupProgramParamsReformer(commandParamsReformer)
        if (reformedParamsResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                extraMessage = "获取${description}指令-设备型号: ${device.deviceType}-error ${reformedParamsResult?.error}"
            )
            return listOf()
        }
        val reformedParams = reformedParamsResult.resultInfo as? Map<*, *>
        if (reformedParams == null || reformedParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取${description}指令-设备型号: ${device.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_GROUP, reformedParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params)
        val localInstructionParameters = localInstructionParametersResult.resultInfo
        if (localInstructionParametersResult.isSuccess != true || localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取${description}指令-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}")
            return listOf()
        }
        val bleCommandResult = reformCommandBaler(ipgType, device, localInstructionParameters)
        if (bleCommandResult.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取${description}指令-设备型号: ${device.deviceType}-解析指令异常-error ${bleCommandResult.error}")
            return listOf()
        }
        val bleCommand = bleCommandResult.resultInfo as? Collection<*>
        if (bleCommand == null || bleCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(extraMessage = "获取${description}指令-设备型号: ${device.deviceType}-解析指令为空")
            return listOf()
        }
        return bleCommand as List<PinsBLECommand>
    }

}
