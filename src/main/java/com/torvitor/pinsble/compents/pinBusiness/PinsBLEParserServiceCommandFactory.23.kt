package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

/**
 * ipg通用(传奇)方法工厂
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {

    private var snInt: Int? = null

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    private var responseReformer: PinsBLEIPGResponseReformer? = null

    /**
     * 获取【结束程控】指令信息
     */
    override suspend fun  telePeroidCtrl(): List<PinsBLECommand> {
        val instructionTitle = "结束程控"
        // When no connected device matches the parser-service operator type, nothing is built and
        // an empty list is returned.
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        val currentDeviceInfo = targetDevice ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-当前设备未连接")
            return emptyList()
        }
        val handshakeData = getIpgInfo().handShakeResule
        // Without handshake data no parameters are built and an empty list is returned.
        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-设备型号: ${currentDeviceInfo.getDeviceType()} 握手数据为空")
            return emptyList()
        }
        // Protocol type is 1 when bluetoothIpg is set, otherwise 2.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else  2 // 通信协议
        val ipgType = getIpgInfo().ipgType.rawValue.toInt()
        // 接口入参预处理
        val parserServiceInstructionParamsBaleModel = ParserServiceInstructionParamsBaseModel()
        parserServiceInstructionParamsBaleModel.setModel(ipgType)
        parserServiceInstructionParamsBaleModel.setHandshakeResult(handshakeData)
        parserServiceInstructionParamsBaleModel.setProtocolType(protocolType)

        // A missing SN is sent as 0 rather than stopping the build.
        val snInt = getIpgInfo().getSnInt() ?: 0
        parserServiceInstructionParamsBaleModel.setSn(snInt)
        parserServiceInstructionParamsBaleModel.setParserServiceTeleproData(deepCopy(getIpgInfo().getParserInfo()))

        // Meta data is attached only for IPG types that report meta info; other types send the
        // model without it.
        if (getIpgInfo().ipgType.isMetaInfoIpg()) {
            parserServiceInstructionParamsBaleModel.setMetaData(getIpgInfo().getProtocolMetaInfo())
        }
        // The call is skipped when no params reformer is set; the null result then takes the
        // failure branch and returns an empty list.
        var result = commandsParamsReformer?.telePeroidCtrlParamsReformer(parserServiceInstructionParamsBaleModel)
        if (result == null || !result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}" + "-error " + result?.error)
            return emptyList()
        }

        val commandParams = result.resultInfo
        // A successful reform with null or empty params is still treated as a failure.
        if (commandParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}" + "-入参为空")
            return emptyList()
        }

        // The instruction type selects which instruction the local lookup resolves for these
        // params.
        val parserServiceParams = ParserServiceParams(
            coreInsType = PinsBLEIPGInsType.TELE_PEROID_CTRL,
            commandParams = commandParams
        )
        // Second of three stages: the reformed params go to the local instruction lookup, and its
        // output then goes to reformCommandBaler. A failure or an empty result at any stage ends
        // in an empty list, so the caller learns the cause only from the log.
        result = getLocalInstructionParameters(parserServiceParams)
        if (result.isSuccess) {
            // An empty result here is treated the same as a missing one and falls through to the
            // run branch below.
            result.resultInfo?.takeIf { it.isNotEmpty() }?.let { original ->
                val commandResult =
                    reformCommandBaler(model = ipgType, device = currentDeviceInfo, parameters = original)
                if (!commandResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析指令异常-error ${result.error}"
                    )
                    return emptyList()
                }
                commandResult.resultInfo?.takeIf { it.isNotEmpty() }?.let {
                    return it
                } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析指令为空"
                    )
                    return emptyList()
                }
            } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析服务返回数据异常-error ${result.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析服务返回数据异常-error ${result.error}"
            )
            return emptyList()
        }
    }

    /**
     * 获取【刺激器蓝牙开关与使能】指令信息
     */
    override suspend fun  ipgBlueSwitch(): List<PinsBLECommand> {
        val instructionTitle = "刺激器蓝牙开关与使能"
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        val currentDeviceInfo = targetDevice ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-当前设备未连接")
            return emptyList()
        }
        val handshakeData = getIpgInfo().handShakeResule
        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-设备型号: ${currentDeviceInfo.getDeviceType()} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else  2 // 通信协议
        val ipg_type = getIpgInfo().ipgType.rawValue.toInt()
        // 接口入参预处理
        val parserServiceInstructionParamsBaleModel = ParserServiceInstructionSingleProgramParamsModel()
        parserServiceInstructionParamsBaleModel.setModel(ipg_type)
        parserServiceInstructionParamsBaleModel.setHandshakeResult(handshakeData)
        parserServiceInstructionParamsBaleModel.setProtocolType(protocolType)

        val snInt = getSnInt() ?: 0
        parserServiceInstructionParamsBaleModel.setSn(snInt)
        parserServiceInstructionParamsBaleModel.setParserServiceTeleproData(deepCopy(getIpgInfo().getParserInfo()))

        var result = commandsParamsReformer?.ipgBlueSwitchParamsReformer(parserServiceInstructionParamsBaleModel)
        if (result == null || !result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}" + "-error " + result?.error)
            return emptyList()
        }

        val commandParams = result.resultInfo
        if (commandParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}" + "-入参为空")
            return emptyList()
        }

        // Same pipeline as telePeroidCtrl, keyed by OPEN_BLE instead of TELE_PEROID_CTRL.
        val parserServiceParams = ParserServiceParams(
            coreInsType = PinsBLEIPGInsType.OPEN_BLE,
            commandParams = commandParams
        )

        result = getLocalInstructionParameters(parserServiceParams)
        if (result.isSuccess) {
            result.resultInfo?.takeIf { it.isNotEmpty() }?.let { original ->
                val commandResult = reformCommandBaler(model = ipg_type, device = currentDeviceInfo, parameters = original)
                if (!commandResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析指令异常-error ${result.error}"
                    )
                    return emptyList()
                }
                commandResult.resultInfo?.takeIf { it.isNotEmpty() }?.let {
                    return it
                } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析指令为空"
                    )
                    return emptyList()
                }
            } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析服务返回数据异常-error ${result.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.getDeviceType()}-解析服务返回数据异常-error ${result.error}"
            )
            return emptyList()
        }
    }

    /**
     * 对设备返回数据的重组
     */
    override suspend fun  <T> reformResponse(data: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without a response reformer, every response is reported as a responseError failure.
        val pinsBLEIPGResponseReformer = responseReformer
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // A null from reform is mapped to the same responseError failure as a missing reformer, so
        // the caller cannot tell the two apart.
        return pinsBLEIPGResponseReformer.reform(data) ?: PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    }
}
