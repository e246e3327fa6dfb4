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
 * Builds IPG command lists in three stages: the params reformer, the local parser service, then
 * reformCommandBaler. Every failure is logged and returns an empty list rather than throwing, so
 * callers must treat an empty list as "no command".
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    /**
     * While this is null, both builders get a null result and return an empty list after the
     * device and handshake checks.
     */
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null
    private var snInt:Int? = null

    override suspend fun programDayCycle(on: Boolean): List<PinsBLECommand> {
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令-当前设备未连接")
            return emptyList()
        }
        // Without handshake data no params model is built, so nothing reaches the reformer.
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // Protocol type is 1 when PinsBLE.shared.bluetoothIpg is set, otherwise 2.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        val shakeResult = handShakeResule
        val effectiveTherapy = ParserServiceInstructionSingleProgramParamsModel().apply{
            this.handshakeResult = shakeResult
            this.model = deviceType
            this.protocolType = protocolType
            // A missing serial number is sent as 0 rather than aborting.
            this.sn = getSnInt() ?: 0
            // Day cycle always uses operator type 0, whereas chargePos derives it from the IPG
            // type.
            this.operatorType = 0
            // The switch is encoded as data: on is 1 and off is 0.
            this.data = if (on) 1 else 0
            this.parserServiceTeleproData = deepCopy(ipgInfo.parserInfo) as Map<String, Any>
        }
        val result = commandsParamsReformer?.programDayCycleParamsReformer(effectiveTherapy)
        if (result == null || !result.isSuccess) {
            val error = result?.error
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令异常-设备型号: ${device.deviceType}-error ${error}")
            return emptyList()
        }
        val agreementParservice = result.resultInfo as Map<String, Any>?
        if (agreementParservice == null || agreementParservice.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        val contextParams = ParserServiceParams(
            service = PinsBLEIPGInsType.PROM_FUNC,
            model = agreementParservice
        )
        val parserResult = getLocalInstructionParameters(contextParams)
        // Same stage order and empty-list handling as in chargePos; a change to one path usually
        // needs the same change in the other.
        if (parserResult.isSuccess) {
            val commandDic = parserResult.resultInfo as Map<String, Any>?
            if (commandDic != null && commandDic.isNotEmpty()) {
                val cmdResult = reformCommandBaler(deviceType, device, commandDic)
                if (cmdResult.isSuccess) {
                    val onlyPackMsgArry = cmdResult.resultInfo as List<PinsBLECommand>?
                    if (onlyPackMsgArry != null && onlyPackMsgArry.isNotEmpty()) {
                        return onlyPackMsgArry
                    } else {
                        PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${cmdResult.error}")
                    return emptyList()
                }
            }
        }
        // Reached both when the parser service fails and when it succeeds but returns a null or
        // empty map. In the second case the logged error may be null.
        PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
        return emptyList()
    }

    override suspend fun chargePos(position: Int): List<PinsBLECommand> {
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        // Unlike programDayCycle, the operator type here depends on the IPG type.
        val operatorType = ipgInfo.ipgType.operationTypeForChargePos()
        val shakeResult = handShakeResule
        val effectiveTherapy = ParserServiceInstructionSingleProgramParamsModel().apply{
            this.model = deviceType
            this.handshakeResult = shakeResult
            this.protocolType = protocolType
            this.operatorType = operatorType
            this.sn = getSnInt() ?: 0
            // The position is passed through unchanged; no range check is done here.
            this.data = position
            this.parserServiceTeleproData = deepCopy(ipgInfo.parserInfo) as Map<String, Any>
        }
        val result = commandsParamsReformer?.chargePosParamsReformer(effectiveTherapy)
        if (result == null || !result.isSuccess) {
            val error = result?.error
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-error ${error}")
            return emptyList()
        }
        val agreementParservice = result.resultInfo as Map<String, Any>?
        if (agreementParservice == null || agreementParservice.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        // Same pipeline as programDayCycle, but it targets the CHARGE_POS service instead of
        // PROM_FUNC.
        val contextParams = ParserServiceParams(
            service = PinsBLEIPGInsType.CHARGE_POS,
            model = agreementParservice
        )
        val parserResult = getLocalInstructionParameters(contextParams)
        if (parserResult.isSuccess) {
            val commandDic = parserResult.resultInfo as Map<String, Any>?
            if (commandDic != null && commandDic.isNotEmpty()) {
                val cmdResult = reformCommandBaler(deviceType, device, commandDic)
                // A successful bale with a null or empty list is still treated as a failure.
                if (cmdResult.isSuccess) {
                    val onlyPackMsgArry = cmdResult.resultInfo as List<PinsBLECommand>?
                    if (onlyPackMsgArry != null && onlyPackMsgArry.isNotEmpty()) {
                        return onlyPackMsgArry
                    } else {
                        PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${cmdResult.error}")
                    return emptyList()
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(describe = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
        return emptyList()
    }

}
