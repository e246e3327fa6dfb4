package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

internal class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {

    var commandsParamsReformer: I_ParserServiceInstructionParamsReformer?= null

    // Builds the telemetry supplementary commands for the connected device through the parser service
    override suspend fun <T> ipgSelfGetPrograms(groupIndexArray: T): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val tempBLEDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
        if (tempBLEDevice == null) {
            LogUtils.log(t = "获取遥测补充指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEConnectionError.deviceNotConnect)
        }

        // This is checked after the connection check, so a missing device is reported before any
        // handshake data is read.
        val bHandShakeResult = getIpgInfo().handShakeResule
        if (bHandShakeResult.isEmpty()) {
            LogUtils.log(t = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.shakeHandResponseError)
        }

        // Protocol type is 1 when a bluetoothIpg instance exists, otherwise 2.
        val bProtocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val bInstructionType = getIpgInfo().ipgType.rawValue.toInt()
        var telemetryResult = ""
        // Only a single ByteArray or an Iterable is accepted. Any other type leaves the result
        // empty and fails below with commandSourceEmpty.
        if (groupIndexArray is ByteArray) {
            telemetryResult = JsonTools.toString(groupIndexArray) ?: ""
        } else if (groupIndexArray is Iterable<*>) {
            // Elements that are not ByteArray are silently dropped. An Iterable with none left is
            // treated like bad input.
            val resultList = groupIndexArray.filterIsInstance<ByteArray>()
            if (resultList.isNotEmpty()) {
                // The parsed frames are stored for the response reformer before the request is
                // built. This happens only on the Iterable path, not for a single ByteArray.
                PinsBLEParserServiceTelemetryResponseReformer.setTelemetryResult(resultList)
                telemetryResult = JsonTools.toString(resultList) ?: ""
            }
        }

        if (telemetryResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType} 遥测返回数据转换异常")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }

        //获取构造指令的参数描述model
        val parserServiceParamsModel = ParserServiceInstructionTeleExtParamsModel()
        parserServiceParamsModel.run {
            handshakeResult = bHandShakeResult
            metaData = getIpgInfo().protocolMetaInfo
            model = bInstructionType
            protocolType = bProtocolType
            sn = 1
            this.telemetryResult = telemetryResult
        }

        val reformCommandParamsResult = commandsParamsReformer?.ipgSelfGetProgramsParamsReformer(parserServiceParamsModel)

        // A null reformer also lands here, because a null result is not `true`; the call then
        // fails with commandSourceEmpty, so the reformer must be assigned before any call.
        if (reformCommandParamsResult?.isSuccess() != true) {
            PinsBLELogUtils.share.PinsBLELog(text = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-error ${reformCommandParamsResult?.getError()}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(emptyList(), reformCommandParamsResult?.getError() ?: PinsBLEProgramError.commandSourceEmpty)
        }
        // After the check above, the result is known to be non-null and successful.
        val reformCommandParams = reformCommandParamsResult.getResultInfo()
        if (reformCommandParams == null || reformCommandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(text = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
        val parserServiceParams = ParserServiceParams(instructionType = PinsBLEIPGInsType.TELEMETRYEXT, instructionConstructParams = reformCommandParams)

        val serverResult = getLocalInstructionParameters(params = parserServiceParams)
        // A failed service call and a successful one with null or empty parameters both fall
        // through to the shared failure at the end.
        if (serverResult.isSuccess()) {
            val localInstructionParams = serverResult.getResultInfo()
            if (localInstructionParams != null && localInstructionParams.isNotEmpty()) {
                val commandResult = reformCommandBaler(bInstructionType, tempBLEDevice, localInstructionParams)

                if (commandResult.isSuccess()) {
                    val commandList = commandResult.getResultInfo()
                    // A successful build with no commands is still a failure, so callers never
                    // receive an empty success list.
                    if (commandList.isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELog(text = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析指令为空")
                        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
                    }
                    return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commandList)
                } else {
                    PinsBLELogUtils.share.PinsBLELog(text = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析指令异常-error ${commandResult.getError()}")
                    return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), commandResult.getError())
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELog(text = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析服务返回数据异常-error ${serverResult.getError()}")
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), serverResult.getError())
    }
}
