package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds IPG commands in three stages: the reformer turns device state into parser-service params,
 * getLocalInstructionParameters resolves them, and reformCommandBaler assembles the commands.
 * Every failure is logged and yields an empty list instead of an exception.
 */
class PinsBLEParserServiceCommandFactory: PinsBLEIPGCommandFactory {

    private var snInt: Int? = null

    /**
     * 本地转换工具
     */
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * 更新设备状态信息
     */
    override suspend fun deviceStatusInfoUpdate(): List<PinsBLECommand> {
        val nameTarget = "更新设备状态"
        // No device connected for the parser-service operator type means no commands at all.
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            LogUtils.log("获取${nameTarget}指令-当前设备未连接")
            return listOf()
        }
        // Commands need a non-empty handshake result, so an empty one stops here.
        val handshakeData = getIpgInfo().handShakeResule
        if (handshakeData.isEmpty()) {
            LogUtils.log("获取更新设备状态指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val modelTarget = getIpgInfo().ipgType.rawValue.toInt()
        val tempParams = ParserServiceInstructionParamsBaseModel()
        tempParams.model = modelTarget
        tempParams.handshakeResult = handshakeData
        tempParams.protocolType = protocolType
        // A null serial number is sent as 0.
        tempParams.sn = this.getSnInt() ?: 0
        // While commandsParamsReformer is null, the safe call yields null and this method returns
        // an empty list.
        val result = this.commandsParamsReformer?.updateDeviceStatusInfoParamsReformer(tempParams)
        if (result == null || !result.isSuccess) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-error ${result?.error}")
            return listOf()
        }
        // Any resultInfo that is not a non-empty Map is treated the same as an empty one.
        val paramsObtained = result.resultInfo as? Map<*, *>
        if (paramsObtained.isNullOrEmpty()) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.DEVICE_STATUS_INFO, paramsObtained)
        val resultLocal = this.getLocalInstructionParameters(params)
        if (resultLocal.isSuccess) {
            val targetParams = resultLocal.resultInfo as? Map<*, *>
            if (!targetParams.isNullOrEmpty()) {
                // 组装指令
                val result3 = this.reformCommandBaler(modelTarget, targetDevice, targetParams)
                if (result3.isSuccess) {
                    if (result3.resultInfo != null && result3.resultInfo is List<*>) {
                        // The check only confirms a List. The elements are not checked here, so a
                        // non-PinsBLECommand element fails later, where it is used.
                        val commands = result3.resultInfo as List<PinsBLECommand>
                        if (commands.isEmpty()) {
                            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                            return listOf()
                        } else {
                            return commands
                        }
                    } else {
                        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                    }
                    // Reached only when resultInfo is null or not a List.
                    return listOf()
                } else {
                    LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result3.error}")
                    return listOf()
                }
            }
        }
        // Reached when the local stage fails or returns a non-Map or empty Map. In the latter case
        // resultLocal.error may be null.
        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${resultLocal.error}")
        return listOf()
    }

    /**
     * 患者信息设置指令
     * @param params 参数
     */
    override suspend fun patientInfoSet(params: PLSPatientInfoModel): List<PinsBLECommand> {
        val nameTarget = "患者信息设置"
        val targetDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            LogUtils.log("获取${nameTarget}指令-当前设备未连接")
            return listOf()
        }
        val handshakeData = getIpgInfo().handShakeResule
        if (handshakeData.isEmpty()) {
            LogUtils.log("获取患者信息设置指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val modelTarget = getIpgInfo().ipgType.rawValue.toInt()
        val tempParams = ParserServiceInstructionPatientInfoSetParamsModel()
        tempParams.model = modelTarget
        tempParams.handshakeResult = handshakeData
        tempParams.protocolType = protocolType
        tempParams.sn = this.getSnInt() ?: 0
        tempParams.data = params
        // deep copy
        val teleproData = deepCopy(getIpgInfo().parserInfo) as Map<String, Any>
        tempParams.parserServiceTeleproData = teleproData
        val result = this.commandsParamsReformer?.patientInfoSetParamsReformer(tempParams)
        if (result == null || !result.isSuccess) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-error ${result?.error}")
            return listOf()
        }
        val paramsObtained = result.resultInfo as? Map<*, *>
        if (paramsObtained.isNullOrEmpty()) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.DEVICE_STATUS_INFO, paramsObtained)
        val resultLocal = this.getLocalInstructionParameters(params)
        if (resultLocal.isSuccess) {
            val targetParams = resultLocal.resultInfo as? Map<*, *>
            if (!targetParams.isNullOrEmpty()) {
                // 组装指令
                val result3 = this.reformCommandBaler(modelTarget, targetDevice, targetParams)
                if (result3.isSuccess) {
                    if (result3.resultInfo != null && result3.resultInfo is List<*>) {
                        val commands = result3.resultInfo as List<PinsBLECommand>
                        if (commands.isEmpty()) {
                            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                            return listOf()
                        } else {
                            return commands
                        }
                    } else {
                        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                    }
                    return listOf()
                } else {
                    LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result3.error}")
                    return listOf()
                }
            }
        }
        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${resultLocal.error}")
        return listOf()
    }
}
