package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

// The program group evaluation and patient basic programming commands read the connected
// device's IPG data, build a parameter model, run it through the reformer and turn the result
// into a command list.
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    private var snInt: Int? = null

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * 生成程序组评价指令序列
     */
    override suspend fun programGroupEvaluation(groupId: Int, value: Int): List<PinsBLECommand> {
        val commandTitle = "程序组评价"
        val device = getTargetConnectedDevice(
            PinsBLE.shared.ipgCommService,
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = ipgInfo.handShakeResule
        // Without handshake data there is nothing to build the parameters from, so the call ends
        // with an empty list.
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取$commandTitle" + "指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelInt = ipgInfo.ipgType.rawValue.toInt()
        // The group-evaluation operation type is derived from the IPG type, not passed in by the
        // caller.
        val operatorType = ipgInfo.ipgType.operationTypeForGroupEvaluation()
        val params = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.model = modelInt
            this.handshakeResult = handshakeResult
            this.protocolType = protocolType
            this.sn = getSnInt() ?: 0
            this.groupId = groupId
            this.operatorType = operatorType
            // The evaluation value is sent unchanged as the data field.
            this.data = value
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val paramsReformerResult =
            commandsParamsReformer?.programGroupEvaluationParamsReformer(params)
        // Covers both a missing reformer and a reformer that reports failure.
        if (paramsReformerResult?.isSuccess() != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-error " + paramsReformerResult?.error)
            return emptyList()
        }
        val inParamsModel =
            paramsReformerResult.resultInfo as? Map<String, Any?> //封装后的入参字典
        if (inParamsModel.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-入参为空")

            return emptyList()
        }
        val instructionResultParams = getLocalInstructionParameters(
            ParserServiceParams(
                PinsBLEIPGInsType.PROM_GROUP,
                inParamsModel
            )
        )
        if (instructionResultParams.isSuccess()) {
            val localResult = instructionResultParams.resultInfo as? Map<String, Any?>

            if (localResult.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                            "解析服务返回数据异常-" +
                            "error ${instructionResultParams.error}"
                )
                return emptyList()
            }

            val commands = reformCommandBaler(
                modelInt,
                device,
                localResult
            )
            if (commands.isSuccess() == true) {
                val commandsFromSuccess = commands.resultInfo as? Collection<*>
                if (commandsFromSuccess.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message =
                            "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
                // The earlier check guarantees a non-empty collection, but the cast fails unless
                // it is also a List.
                return commands.resultInfo as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message =
                        "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令异常-" +
                                "error ${commands.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                        "解析服务返回数据异常-" +
                        "error ${instructionResultParams.error}"
            )
            return emptyList()
        }
    }

    /**
     * Builds the basic programming command list for one parameter change. Every failure path logs
     * a warning and returns an empty list, so callers cannot tell the cause apart from the result.
     */
    override suspend fun programPatientBasic(params: PLSBasicParameterModel): List<PinsBLECommand> {
        val commandTitle = "基本参数编程"
        val device = getTargetConnectedDevice(
            PinsBLE.shared.ipgCommService,
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = ipgInfo.handShakeResule
        // Commands cannot be built without handshake data, so an empty handshake stops here before
        // any parameters are built.
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取$commandTitle" + "指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelInt = ipgInfo.ipgType.rawValue.toInt()
        // The device type is looked up from the model number's string form, so it matches only if
        // rawValue round-trips through Int unchanged.
        val ipgType = PinsBLEDeviceType.getPinsBLEDeviceType(modelInt.toString())
        // Picks which parameter value is sent as data. promsType 1 sends amp, 2 sends freq, 3
        // sends pw. 4 and 5 send amp on G126R or G128R and therapyParam on other models. Anything
        // else, including a null promsType, sends therapyParam.
        val data = when (params.promsType) {
            4, 5 -> {
                if (ipgType == PinsBLEDeviceType.G126R || ipgType == PinsBLEDeviceType.G128R) {
                    params.amp
                } else {
                    params.therapyParam
                }
            }

            1 -> {
                params.amp
            }

            2 -> {
                params.freq
            }

            3 -> {
                params.pw
            }

            else -> {
                params.therapyParam
            }
        }
        val model = ParserServiceInstructionProgramPatientParamsModel().apply {
            this.model = modelInt
            this.handshakeResult = handshakeResult
            this.protocolType = protocolType
            // When no serial number is available, 0 is sent.
            this.sn = getSnInt() ?: 0
            // Null groupId, programId and promsType become 0, while programIdx, pCtrlOpCode,
            // autoStimCtrl and programName pass through unchanged.
            this.groupId = params.groupId ?: 0
            this.programId = params.programId ?: 0
            this.programIdx = params.programIdx
            this.promsType = params.promsType ?: 0
            // A null value for the chosen parameter is sent as 0.
            this.data = data ?: 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
            this.pCtrlOpCode = params.pCtrlOpCode
            this.autoStimCtrl = params.autoStimCtrl
            this.programName = params.programName
        }
        val paramsReformerResult =
            commandsParamsReformer?.programPatientBasicParamsReformer(model)
        // A null reformer gives a null result, and the != true test treats that the same as a
        // failed reformation.
        if (paramsReformerResult?.isSuccess() != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-error " + paramsReformerResult?.error)
            return emptyList()
        }
        val inParamsModel =
            paramsReformerResult.resultInfo as? Map<String, Any?> //封装后的入参字典
        if (inParamsModel.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-入参为空")

            return emptyList()
        }
        val instructionResultParams = getLocalInstructionParameters(
            ParserServiceParams(
                PinsBLEIPGInsType.PATIENT_PROM,
                inParamsModel
            )
        )
        if (instructionResultParams.isSuccess()) {
            val localResult = instructionResultParams.resultInfo as? Map<String, Any?>

            if (localResult.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                            "解析服务返回数据异常-" +
                            "error ${instructionResultParams.error}"
                )
                return emptyList()
            }

            val commands = reformCommandBaler(
                modelInt,
                device,
                localResult
            )
            if (commands.isSuccess() == true) {
                val commandsFromSuccess = commands.resultInfo as? Collection<*>
                // A non-collection resultInfo casts to null and is reported as an empty command
                // list, not as an error.
                if (commandsFromSuccess.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message =
                            "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
                // Only a non-empty collection reaches this point. The unchecked cast still
                // requires it to be a List, or it throws.
                return commands.resultInfo as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message =
                        "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令异常-" +
                                "error ${commands.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                        "解析服务返回数据异常-" +
                        "error ${instructionResultParams.error}"
            )
            return emptyList()
        }
    }
}
