package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds IPG instruction lists: parameters are reshaped by the parser service reformer,
 * completed locally and then parsed into commands for the connected device.
 */
class PinsBLEParserServiceCommandFactory() : PinsBLEIPGCommandFactory
{
    private var snInt: Int? = null
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    //获取刺激开关启停指令
    override suspend fun stimulationOnoff(on:Boolean): List<PinsBLECommand> {
        //获取当前连接的设备
        val device = getTargetConnectedDevice(
            PinsBLE.shared.ipgCommService,
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        // Every failure path in this method logs a warning and returns an empty list instead of
        // throwing. Callers must treat an empty list as "nothing to send".
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令-当前设备未连接")
            return emptyList<PinsBLECommand>()
        }

        //准备当前参数
        val handShakeResule = getIpgInfo().handShakeResule
        // Without handshake data the parameters cannot be built, so the method stops before
        // calling the reformer.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList<PinsBLECommand>()
        }
        //当前蓝牙类型
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) {
                // Protocol type is 1 when a bluetoothIpg instance exists and 2 otherwise. The same
                // mapping is repeated in switchFamilyModule and must stay in step with it.
                1
            } else {
                2
            }
        //iPG 类型
        val ipgTypeRawvalue = getIpgInfo().ipgType.rawValue.toInt()

        //准备指令参数
        val params: ParserServiceInstructionSingleProgramParamsModel =
            ParserServiceInstructionSingleProgramParamsModel()

        params.handshakeResult = handShakeResule
        params.model = ipgTypeRawvalue
        params.protocolType = protocolType
        // When getSnInt() returns null, the parameters go out with sn 0 instead of stopping.
        params.sn = getSnInt() ?: 0
        // The switch is encoded as 1 for on and 0 for off.
        params.data = if (on) 1 else 0
        params.parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()

        //调用服务重整参数
        val commandParamsResule = commandsParamsReformer?.stimulationOnoffParamsReformer(params)
        // A reformer that was never set (null) is handled the same as a failed reformer result.
        // Both are logged and no command is produced.
        if (commandParamsResule == null || (!commandParamsResule.isSuccess)) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-error ${commandParamsResule?.error}"
            )
            return emptyList<PinsBLECommand>()
        }
        //获取服务重整后的参数信息
        val commandParams =
            commandParamsResule.resultInfo ?: mutableMapOf<String, Any>()
        if (commandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList<PinsBLECommand>()
        }
        val requestCommandsParams =
            ParserServiceParams(
                PinsBLEIPGInsType.STIM_ONOFF,
                commandParams
            )

        //获取命令完整解析参数
        val loseParamsReslt: PinsBLEResult<Map<String, Any>, PinsBLEError> =
            getLocalInstructionParameters(requestCommandsParams)
        // Three stages run in a fixed order: the reformer output is completed locally, then
        // reformCommandBaler turns the completed map into commands. Each stage needs the previous
        // stage's non-empty result.
        if (loseParamsReslt.isSuccess) {
            val loseParams = loseParamsReslt.resultInfo
            // A successful result with a null or empty map is still a failure here. The log then
            // includes the result's error value.
            if (loseParams == null || loseParams.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
                )
                return emptyList<PinsBLECommand>()
            }
            //解析命令参数
            val commandResule: PinsBLEResult<Any, PinsBLEError> =
                reformCommandBaler(
                    ipgTypeRawvalue,
                    device,
                    loseParams
                )
            if (commandResule.isSuccess) {
                //返回最终指令
                val commands = commandResule.resultInfo ?: mutableListOf<PinsBLECommand>()
                // resultInfo is typed Any, so it is viewed as a collection before testing for
                // emptiness.
                if ((commands as Collection<*>).isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList<PinsBLECommand>()
                }
                // Success only hands back a list of PinsBLECommand. Anything else, including a
                // null resultInfo, becomes an empty list or ends at the cast above.
                return commands as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandResule.error}"
                )
                return emptyList<PinsBLECommand>()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
            )
            return emptyList<PinsBLECommand>()
        }
    }

    //获取切换家庭模块指令
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel): List<PinsBLECommand> {
        //获取当前连接的设备
        val device = getTargetConnectedDevice(
            PinsBLE.shared.ipgCommService,
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        // This label is used only to prefix the log messages in this method.
        val methodType = "基本参数编程"
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令-当前设备未连接")
            return emptyList<PinsBLECommand>()
        }

        //准备公共参数
        val handshakeResult = getIpgInfo().handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList<PinsBLECommand>()
        }
        //当前蓝牙类型
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) {
                1
            } else {
                2
            }
        //iPG 类型
        val ipgTypeRawvalue = getIpgInfo().ipgType.rawValue.toInt()
        val s_data = params.data
        //准备指令参数
        val s_params: ParserServiceInstructionProgramPatientParamsModel =
            ParserServiceInstructionProgramPatientParamsModel()
        s_params.model = ipgTypeRawvalue
        s_params.handshakeResult = handshakeResult
        s_params.protocolType = protocolType
        s_params.sn = getSnInt() ?: 0
        // A missing groupId is sent as group 0.
        s_params.groupId = Integer.valueOf(params.groupId ?: 0)
        // A missing data value is sent as 0.
        s_params.data = s_data ?: 0
        s_params.parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()

        val commandParamsReslt =
            commandsParamsReformer?.switchFamilyModuleParamsReformer(s_params)

        if (commandParamsReslt == null || !commandParamsReslt.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-error ${commandParamsReslt?.error}"
            )
            return emptyList<PinsBLECommand>()
        }
        val commandParams =
            commandParamsReslt.resultInfo ?: mutableMapOf<String, Any>()
        if (commandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList<PinsBLECommand>()
        }

        // The reformed map is tagged with PATIENT_PROM, and that type drives the local parameter
        // completion.
        val requestCommandsParams =
            ParserServiceParams(
                PinsBLEIPGInsType.PATIENT_PROM,
                commandParams
            )

        //获取命令完整解析参数
        val loseParamsReslt: PinsBLEResult<Map<String, Any>, PinsBLEError> =
            getLocalInstructionParameters(requestCommandsParams)
        // This follows the same completion-then-parse sequence as stimulationOnoff. Each empty or
        // failed stage returns an empty list.
        if (loseParamsReslt.isSuccess) {
            val loseParams = loseParamsReslt.resultInfo
            if (loseParams == null || loseParams.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
                )
                return emptyList<PinsBLECommand>()
            }
            //解析命令参数
            val commandResule: PinsBLEResult<Any, PinsBLEError> =
                reformCommandBaler(
                    ipgTypeRawvalue,
                    device,
                    loseParams
                )
            if (commandResule.isSuccess) {
                //返回最终指令
                val commands = commandResule.resultInfo ?: mutableListOf<PinsBLECommand>()
                if ((commands as Collection<*>).isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList<PinsBLECommand>()
                }
                return commands as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandResule.error}"
                )
                return emptyList<PinsBLECommand>()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
            )
            return emptyList<PinsBLECommand>()
        }

    }
}
