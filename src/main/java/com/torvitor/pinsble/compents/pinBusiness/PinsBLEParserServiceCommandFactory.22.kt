package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Builds parser-service BLE command lists. Every failure logs a warning and returns an empty list,
 * so an empty result means "send nothing" and nothing is thrown.
 */
internal class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {



    private var snInt: Int? = null
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null



    override suspend fun echo(): List<PinsBLECommand> {

        val levelName = "控制器数据转发"

        // The device lookup runs first because every later warning includes
        // targetDevice.deviceType.
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {

                PinsBLELogUtils.share.PinsBLELogWaring(
                    log = "获取【"+ levelName + "】指令" + "-当前设备未连接"
                )

                return listOf()
            }

        val handShakeResule = ipgInfo.handShakeResule
        // An empty handshake stops the build before any parameters are made.
        if (handShakeResule.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令-设备型号: " + targetDevice.deviceType + " 握手数据为空",
            )

            return listOf()
        }

        // 通信协议
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // 目标设备ipg型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val sParamsBaseModel = ParserServiceInstructionParamsBaseModel()
        sParamsBaseModel.model = ipgModel
        sParamsBaseModel.handshakeResult = handShakeResule
        sParamsBaseModel.protocolType = protocolType
        // Echo always sends sn 0, unlike monitorDataClear, which uses the device's snInt.
        sParamsBaseModel.sn = 0

        // With no reformer set, parameterResult is null, the check below fails, and the method
        // returns an empty list.
        val parameterResult = commandsParamsReformer?.echoParamsReformer(sParamsBaseModel)
        // A null result counts as failure, because "!= true" also matches null.
        if (parameterResult?.isSuccess != true) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-error " + parameterResult?.error,
            )
            return listOf()
        }

        val parameterInfo = parameterResult.resultInfo
        // Parameters can come back successful but empty; that case is treated as a failure too.
        if (parameterInfo.isNullOrEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-入参为空",
            )
            return listOf()
        }


        val commandParams = ParserServiceParams(PinsBLEIPGInsType.ECHO, parameterInfo)

        val instructionParameterResult = getLocalInstructionParameters(commandParams)

        // A success with empty resultInfo falls through to the shared warning below, which then
        // logs an error that may be null.
        if (instructionParameterResult.isSuccess) {

            val instructionParameterInfo = instructionParameterResult.resultInfo

            if (!instructionParameterInfo.isNullOrEmpty()) {
                // ipgModel is passed again so the built commands match the model the parameters
                // were made for.
                val commandBaler = reformCommandBaler(ipgModel, targetDevice, instructionParameterInfo)
                if (!commandBaler.isSuccess) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令异常-error " + commandBaler.error,
                    )

                    return listOf()
                }

                val instructionArray = commandBaler.resultInfo
                if (instructionArray.isNullOrEmpty()) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令为空",
                    )

                    return listOf()
                }
                return instructionArray
            }
        }

        // This is reached when the service call failed or returned no instruction parameters.
        PinsBLELogUtils.share.PinsBLELogWaring(

            log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析服务返回数据异常-error " + instructionParameterResult.error,
        )
        return listOf()
    }

    override suspend fun monitorDataClear(telemetryResult: ByteArray): List<PinsBLECommand> { //清除日志

        val levelName = "清空监测日志"
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {

                PinsBLELogUtils.share.PinsBLELogWaring(

                    log = "获取【"+ levelName + "】指令" + "-当前设备未连接",
                )

                return listOf()
            }

        val handShakeResule = ipgInfo.handShakeResule

        if (handShakeResule.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令-设备型号: " + targetDevice.deviceType + " 握手数据为空",
            )

            return listOf()
        }

        // 通信协议
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // 目标设备ipg型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val sParamsBaseModel = ParserServiceInstructionTeleExtParamsModel()
        sParamsBaseModel.model = ipgModel
        sParamsBaseModel.handshakeResult = handShakeResule
        sParamsBaseModel.protocolType = protocolType
        // When the device has no serial number, 0 is sent, the same value echo always uses.
        sParamsBaseModel.sn = ipgInfo.snInt ?: 0
        // The raw telemetry bytes go to the parser service as JSON text, not as binary.
        sParamsBaseModel.telemetryResult = JsonTools.toJson(telemetryResult)

        // metaData is filled in only for meta-info IPG types. For other types it keeps whatever
        // default the model has.
        if (ipgInfo.ipgType.isMetaInfoIpg){
            sParamsBaseModel.metaData = ipgInfo.protocolMetaInfo
        }

        val parameterResult = commandsParamsReformer?.monitorDataClearParamsReformer(sParamsBaseModel)
        if (parameterResult?.isSuccess != true) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-error " + parameterResult?.error,
            )
            return listOf()
        }

        val parameterInfo = parameterResult.resultInfo
        if (parameterInfo.isNullOrEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-入参为空",
            )
            return listOf()
        }

        val commandParams = ParserServiceParams(PinsBLEIPGInsType.MONITOR_DATA_CLEAR, parameterInfo)

        val instructionParameterResult = getLocalInstructionParameters(commandParams)

        if (instructionParameterResult.isSuccess) {

            val instructionParameterInfo = instructionParameterResult.resultInfo
            if (!instructionParameterInfo.isNullOrEmpty()) {
                // This passes the monitorDataClear operator type, where echo uses the default, so
                // the built commands are tagged for log clearing.
                val commandBaler = reformCommandBaler(
                    ipgModel,
                    targetDevice,
                    instructionParameterInfo,
                    PinsBLECommandOperatorType.monitorDataClear
                )
                if (!commandBaler.isSuccess) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令异常-error " + commandBaler.error,
                    )
                    return listOf()
                }
                val instructionArray = commandBaler.resultInfo
                if (instructionArray.isNullOrEmpty()) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令为空",
                    )

                    return listOf()
                }
                return instructionArray
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(

            log = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析服务返回数据异常-error " + instructionParameterResult.error,
        )
        return listOf()
    }
}
