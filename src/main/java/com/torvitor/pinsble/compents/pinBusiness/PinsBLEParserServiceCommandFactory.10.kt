package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds posture-check and posture-adapt command lists through the parser service. Every failure
 * is logged as a warning and turns into an empty list, never an exception, so callers must treat
 * an empty list as "nothing to send".
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    private var snInt: Int? = null
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    override suspend fun positionCheckCommands(on: Boolean): List<PinsBLECommand> {
        val targetConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (targetConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取姿态检测指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = getIpgInfo().handShakeResule

        // Without handshake data the request cannot be built, so no command is produced.
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        // Protocol type 1 is used when PinsBLE.shared.bluetoothIpg is set, and 2 otherwise. The
        // same rule is repeated in positionAdaptCommands and must stay in step with it.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val modelId = getIpgInfo().ipgType.rawValue.toInt()
        val operatorType = getIpgInfo().ipgType.operationTypeForPositionCheck(on)

        val bodyParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handshakeResult
            this.model = modelId
            this.protocolType = protocolType
            // A missing serial number is sent as 0, not treated as an error.
            this.sn = getSnInt() ?: 0
            this.operatorType = operatorType
            // data carries the switch state: 1 turns the feature on and 0 turns it off. It is
            // paired with the operation type chosen for the same flag.
            this.data = if (on) 1 else 0
            this.parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)
        }
        // The reformer is only called when commandsParamsReformer is non-null. A null reformer is
        // treated like a failed call, so the warning then shows error as null.
        val next = this.commandsParamsReformer
            ?.positionCheckReformer(bodyParams)

        if (next == null || !next.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-error ${
                    next?.error
                }"
            )
            return emptyList()
        }

        val resultInfo = next.resultInfo
        if (resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-入参为空"
            )
            return emptyList()
        }

        val localInstructionParams = getLocalInstructionParameters(
            ParserServiceParams(PinsBLEIPGInsType.POSITION_CHECK, resultInfo)
        )

        // The parser result must be both successful and non-empty to continue. Any other outcome
        // falls through to the final "parser service returned bad data" warning.
        if (localInstructionParams.isSuccess && !localInstructionParams.resultInfo.isNullOrEmpty()) {
            // The check on the line above guarantees resultInfo is non-null here, which is what
            // the !! relies on.
            val commandReformer = reformCommandBaler(
                modelId,
                targetConnectedDevice,
                localInstructionParams.resultInfo!!
            )
            if (!commandReformer.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                            "解析指令异常-error ${commandReformer.error}"
                )
                return emptyList()
            }
            val reformerModels = commandReformer.resultInfo
            if (reformerModels.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                            "解析指令为空"
                )
                return emptyList()
            }
            return reformerModels
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                    "解析服务返回数据异常-error ${localInstructionParams.error}"
        )
        return emptyList()
    }

    /**
     * Follows the same steps as positionCheckCommands. Only the operation type, the reformer call
     * and the POSITION_ADAPT instruction type differ, so a change to one flow usually belongs in
     * both.
     */
    override suspend fun positionAdaptCommands(on: Boolean): List<PinsBLECommand> {
        val peripheral = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )

        if (peripheral == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令-当前设备未连接"
            )
            return emptyList()
        }

        val handshakeResult = getIpgInfo().handShakeResule

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令-设备型号: ${peripheral.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        // Uses the same protocol-type rule as positionCheckCommands: 1 with bluetoothIpg set, 2
        // without.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelId = getIpgInfo().ipgType.rawValue.toInt()

        val operator = getIpgInfo().ipgType.operationTypeForPositionAdapt(on)

        val handshakeParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handshakeResult
            this.model = modelId
            this.protocolType = protocolType
            this.sn = getSnInt() ?: 0
            this.operatorType = operator
            this.data = if (on) 1 else 0
            this.parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)
        }

        val next = this.commandsParamsReformer
            ?.positionAdaptReformer(handshakeParams)

        if (next == null || !next.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-error ${next?.error}"
            )
            return emptyList()
        }

        val resultInfo = next.resultInfo
        if (resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-入参为空"
            )
            return emptyList()
        }

        // 解析服务 formData
        val formData = getLocalInstructionParameters(
            ParserServiceParams(PinsBLEIPGInsType.POSITION_ADAPT, resultInfo)
        )

        // Success alone is not enough to continue; an empty result is handled like a failure.
        if (formData.isSuccess && !formData.resultInfo.isNullOrEmpty()) {
            //  解析指令
            val commandReformer = reformCommandBaler(
                modelId,
                peripheral,
                formData.resultInfo!!
            )
            if (!commandReformer.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                            "解析指令异常-error ${commandReformer.error}"
                )
                return emptyList()
            }
            val commands = commandReformer.resultInfo
            if (commands.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                            "解析指令为空"
                )
                return emptyList()
            }
            return commands
        }

        // 解析异常
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                    "解析服务返回数据异常-error ${formData.error}"
        )
        return emptyList()
    }

}
