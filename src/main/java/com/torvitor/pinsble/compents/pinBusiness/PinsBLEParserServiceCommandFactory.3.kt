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

/**
 * Builds supplementary telemetry commands by sending the IPG telemetry data through the parser
 * service.
 */
class PinsBLEParserServiceCommandFactory: PinsBLEIPGCommandFactory {

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

/**
     * 获取遥测补充指令
     * 根据遥测返回数据经解析服务生成补充指令
     * @return: 补充指令列表
     */
    override suspend fun <T : Any?> ipgSelfTelemetryExt(groupIndexArray: T
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val targetDevice =
            PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        // Every failure path returns an empty command list together with an error, never null.
        if (targetDevice == null) {
            LogUtils.log("获取遥测补充指令-当前设备未连接")
            return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEConnectionError.deviceNotConnect
            )
        }
        val handShakeResult =
            ipgInfo.handShakeResule
        // Supplementary commands are built from the handshake response, so they cannot be
        // requested before a handshake has stored one.
        if (handShakeResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }

        // protocolType is 1 while bluetoothIpg is set and 2 otherwise.
        val type = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceModel = ipgInfo.ipgType.rawValue.toInt()

        var telemetryRes = ""

        // Only a ByteArray or an Iterable holding ByteArrays is accepted; any other type leaves
        // telemetryRes empty and ends in commandSourceEmpty below.
        when (groupIndexArray) {
            is ByteArray -> {
                telemetryRes =
                    JsonTools.toString(groupIndexArray) ?: ""
            }
            is Iterable<*> -> {
                // Elements that are not ByteArray are dropped; if none remain, nothing is
                // serialized and the stored telemetry result is left unchanged.
                val eventDatas = groupIndexArray.filterIsInstance<ByteArray>()
                if (eventDatas.isNotEmpty()) {
                    val byteArrays = groupIndexArray.filterIsInstance<ByteArray>()
                    // The telemetry result is stored before the parser service is called, so it
                    // stays set even if a later step fails.
                    PinsBLEParserServiceTelemetryResponseReformer.setTelemetryResult(byteArrays)
                    telemetryRes =
                        JsonTools.toString(eventDatas) ?: ""
                }
            }
            else -> {

            }
        }

        if (telemetryRes.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetDevice.deviceType} 遥测返回数据转换异常")
            return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        val params = ParserServiceInstructionTeleExtParamsModel().apply {
            this.handshakeResult = handShakeResult
            this.metaData = ipgInfo.protocolMetaInfo
            this.model = deviceModel
            this.protocolType = type
            this.sn = 1
            this.telemetryResult = telemetryRes
        }

        val commands = commandsParamsReformer?.ipgSelfTelemetryExtParamsReformer(params)
        // A null reformer and a failed reformer result are treated alike; without a reported
        // error, commandSourceEmpty is returned.
        if (commands?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令-设备型号: ${targetDevice.deviceType}" +
                    "-error ${commands?.error}")
            return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = commands?.error ?: PinsBLEProgramError.commandSourceEmpty
            )
        }
        val result = commands.resultInfo as Map<*, *>?
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                    "-设备型号: ${targetDevice.deviceType}-入参为空")
            return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }
        val insParams =
            ParserServiceParams(PinsBLEIPGInsType.TELEMETRYEXT, result)
        val `cmd` = getLocalInstructionParameters(insParams)
        // A failed lookup and an empty or null result both fall through to the final failure,
        // which carries cmd.error in either case.
        if (`cmd`.isSuccess) {
            val resParams = `cmd`.resultInfo
            // 解析服务返回为空时按返回数据异常处理
            if (resParams?.isNotEmpty() == true) {
                val cm = reformCommandBaler(deviceModel, targetDevice, resParams as Map<*, *>)
                if (!cm.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                            "-设备型号: ${targetDevice.deviceType}-解析指令异常" +
                            "-error ${cm.error}")
                    return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                        resultInfo = listOf<PinsBLECommand>(),
                        error = cm.error
                    )
                }
                // Success requires at least one command, so callers never receive an empty success
                // list.
                if (cm.resultInfo.isNullOrEmpty() == true) {
                    PinsBLELogUtils.share.PinsBLELog(
                        null,
                        "获取遥测补充指令" +
                                "-设备型号: ${targetDevice.deviceType}-解析指令为空"
                    )
                    return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
                        resultInfo = listOf<PinsBLECommand>(),
                        error = PinsBLEProgramError.commandSourceEmpty
                    )
                }
                return PinsBLEResult().success<List<PinsBLECommand>, PinsBLEError>(cm.resultInfo as List<PinsBLECommand>)
            }
        }
        PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                "-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常" +
                "-error ${`cmd`.error}")
        return PinsBLEResult().failure<List<PinsBLECommand>, PinsBLEError>(
            resultInfo = listOf<PinsBLECommand>(),
            error = `cmd`.error
        )
    }
}
