package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds IPG commands through the parser service: reformer params, then local instruction
 * parameters, then packaged commands. Every failure is logged and returns an empty list, so
 * callers cannot tell an error from no commands.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    private var snInt: Int? = null
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * Builds the commands that request another set of timed-stimulation details for schLogType.
     * The instruction type is GET_SCHSETTING.
     */
    override suspend fun anotherSchthyValue(schLogType: Int): List<PinsBLECommand> {
        val targetDevice =  getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-当前设备未连接")
            return listOf()
        }
        // Stops before the input model is built, because an empty handshake result ends the
        // pipeline with an empty list.
        val shankData = getIpgInfo().handShakeResule
        if(shankData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // Protocol type is 1 when PinsBLE.shared.bluetoothIpg is set, otherwise 2.
        val bluetoothProtocol = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = getIpgInfo().ipgType.rawValue.toInt()
        val operatorType = getIpgInfo().ipgType.operationTypeForAnotherSchthyValue()
        val inputModel = ParserServiceInstructionSingleProgramParamsModel()
        inputModel.apply {
            handshakeResult = shankData
            model = deviceType
            protocolType = bluetoothProtocol
            // A null serial number is sent as 0 and does not stop the request.
            sn = getSnInt() ?: 0
            this.operatorType = operatorType
            data = schLogType
            parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)
        }
        // A null commandsParamsReformer takes the same failure path as a reformer that returns an
        // unsuccessful result.
        val reformerResult = commandsParamsReformer?.anotherSchthyValueParamsReformer(inputModel)
        if (reformerResult == null || !reformerResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-error ${reformerResult?.error}")
            return listOf()
        }
        val reformerResultInfo = reformerResult.resultInfo
        if (reformerResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.GET_SCHSETTING, reformerResultInfo)
        val parserServiceResult = getLocalInstructionParameters(params)
        // A successful parser result that has empty resultInfo still counts as a failure.
        if (!parserServiceResult.isSuccess() || parserServiceResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${parserServiceResult.error}")
            return listOf()
        }
        // The check above rejects a null resultInfo, so the !! is reached only with a non-empty
        // value.
        val result = reformCommandBaler(deviceType, targetDevice, parserServiceResult.resultInfo!!)
        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result.error}")
            return listOf()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
            return listOf()
        }
        return (result.resultInfo as List<PinsBLECommand>)
    }

    /**
     * Same pipeline as anotherSchthyValue. It uses operationTypeForSchthyType,
     * programSchthyTypeParamsReformer and the PROM_SCHY instruction type, and sends schthy_type as
     * data.
     */
    override suspend fun programSchthyType(schthy_type: Int): List<PinsBLECommand> {
        val targetDevice =  getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-当前设备未连接")
            return listOf()
        }
        val shankData = getIpgInfo().handShakeResule
        if(shankData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val bluetoothProtocol = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = getIpgInfo().ipgType.rawValue.toInt()
        val operatorType = getIpgInfo().ipgType.operationTypeForSchthyType()
        val inputModel = ParserServiceInstructionSingleProgramParamsModel()
        inputModel.apply {
            handshakeResult = shankData
            model = deviceType
            protocolType = bluetoothProtocol
            sn = getSnInt() ?: 0
            this.operatorType = operatorType
            data = schthy_type
            parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)
        }
        val reformerResult = commandsParamsReformer?.programSchthyTypeParamsReformer(inputModel)
        if (reformerResult == null || !reformerResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-error ${reformerResult?.error}")
            return listOf()
        }
        val reformerResultInfo = reformerResult.resultInfo
        if (reformerResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_SCHY, reformerResultInfo)
        val parserServiceResult = getLocalInstructionParameters(params)
        if (!parserServiceResult.isSuccess() || parserServiceResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${parserServiceResult.error}")
            return listOf()
        }
        val result = reformCommandBaler(deviceType, targetDevice, parserServiceResult.resultInfo!!)
        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result.error}")
            return listOf()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
            return listOf()
        }
        return result.resultInfo as List<PinsBLECommand>
    }
}
