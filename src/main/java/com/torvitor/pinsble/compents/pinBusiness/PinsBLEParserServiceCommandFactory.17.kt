package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds IPG command lists through the same chain: a reformer turns a params model into
 * parser-service input, the local parser service turns that into request data, and the baler wraps
 * it into commands for the connected device. Every failure is logged and returns an empty list, so
 * an empty result means "send nothing".
 */
class PinsBLEParserServiceCommandFactory :
    PinsBLEIPGCommandFactory {

    /**
     * When this is null, both builders return an empty list.
     */
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null
    /**
     * A null value is sent as 0.
     */
    private var snInt: Int? = null

    /**
     * 获取程控保存指令
     */
    override suspend fun programSave(groupId: Int): List<PinsBLECommand> {
        val LOG_HEAD = "恢复参数"
        // 设备连接状态确认
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            forBlock = PinsBLECommandOperatorType.parserServiceInstructions
        ).let {
            // The device is resolved first so that every later warning can report its type.
            it ?: return emptyList<PinsBLECommand>().also {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-当前设备未连接")
            }
        }
        // 确认握手数据
        val hanShake = getIpgInfo().handShakeResule.let {
            // Empty handshake data aborts before any model is built, because every model carries
            // it.
            if (it.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-设备型号: ${device.deviceType} 握手数据为空")
                return emptyList()
            }
            it
        }

        // 获取解析服务参数器
        val reformer: I_ParserServiceInstructionParamsReformer? = commandsParamsReformer

        // 生成中间数据载体
        val ipgModel = getIpgInfo().ipgType.rawValue.toInt()
        // The protocol type is 1 while PinsBLE.shared.bluetoothIpg is set and 2 otherwise. It is
        // re-evaluated on every call, so it follows the current connection.
        val deviceModel = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val operatorType = getIpgInfo().ipgType.operationTypeForProgramSave()

        var paramModel_programSave = ParserServiceInstructionProgramSaveParamsModel()
        paramModel_programSave.setModel(ipgModel)
        paramModel_programSave.setHandshakeResult(hanShake)
        paramModel_programSave.setProtocolType(deviceModel)
        paramModel_programSave.setOperatorType(operatorType)
        // With no serial number set, 0 is sent instead of aborting.
        paramModel_programSave.setSn(getSnInt() ?: 0)
        paramModel_programSave.setGroupId(groupId)
        // This fixed value is set only for program save. Group queries never set it.
        paramModel_programSave.setPromsType(3)
        paramModel_programSave.setParserServiceTeleproData(
            getIpgInfo().parserInfo.deepCopy()
        )


        val paramDatas =
            reformer?.programSaveParamsReformer(paramModel_programSave).let {
                // A null reformer yields null here, so a missing reformer aborts the build just
                // like a failed reform.
                if (it?.isSuccess != true) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-error ${it?.error}")
                    return emptyList()
                }
                it.resultInfo
            }
        // 指令数据数据有效性判断
        if (paramDatas.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // 获取请求指令
        val paramsProgramSave = ParserServiceParams(
            paramsType = PinsBLEIPGInsType.PARAM_SAVE,
            paramsData = paramDatas,
        )

        val requestData = (getLocalInstructionParameters(paramsProgramSave)).let {
            if (!it.isSuccess || it.resultInfo.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${it.error}")
                return emptyList()
            }
            // The check above rejects a null or empty resultInfo, so the !! below cannot throw.
            it
        }.resultInfo!!

        val result =
            reformCommandBaler(ipgModel, device, requestData)

        // 指令解析异常状态判断
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}")
            return emptyList()
        }
        // 返回指令集合判断
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }
        // 返回指令
        return result.resultInfo!!
    }

    /**
     * 获取查询程序组信息指令
     */
    override suspend fun getGroup(groupId: Int, responseLength: Int): List<PinsBLECommand> {
        val LOG_HEAD = "查询程序组信息"

        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            forBlock = PinsBLECommandOperatorType.parserServiceInstructions,
        ).let {
            it ?: return emptyList<PinsBLECommand>().also {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-当前设备未连接")
            }
        }

        val hanShake = getIpgInfo().handShakeResule.let {
            if (it.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-设备型号: ${device.deviceType} 握手数据为空")
                return emptyList()
            }
            it
        }

        // 获取解析服务参数器
        val reformer: I_ParserServiceInstructionParamsReformer? = commandsParamsReformer

        // 生成中间数据载体
        val ipgModel = getIpgInfo().ipgType.rawValue.toInt()
        val deviceModel = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }

        var paramModel_programDown = ParserServiceInstructionGroupProgramParamsModel()
        paramModel_programDown.setModel(ipgModel)
        paramModel_programDown.setHandshakeResult(hanShake)
        paramModel_programDown.setProtocolType(deviceModel)
        // Group queries always send operator type 0. Program save takes it from the IPG type
        // instead.
        paramModel_programDown.setOperatorType(0)
        paramModel_programDown.setSn(getSnInt() ?: 0)
        paramModel_programDown.setGroupId(groupId)
        // The expected response length travels in the data field of the model.
        paramModel_programDown.setData(responseLength)
        // 临时解析数据不为空时优先使用
        val tempParserInfo = getIpgInfo().tempParserInfo
        paramModel_programDown.setParserServiceTeleproData(
            (if (!tempParserInfo.isNullOrEmpty()) getIpgInfo().tempParserInfo else getIpgInfo().parserInfo).deepCopy()
        )

        // 解析入参存储
        val paramDatas =
            reformer?.getGroupParamsReformer(paramModel_programDown).let {
                if (it?.isSuccess != true) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-error ${it?.error}")
                    return emptyList()
                }
                it.resultInfo
            }

        if (paramDatas.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // 获取请求指令
        val paramsProgramSave = ParserServiceParams(
            paramsType = PinsBLEIPGInsType.GET_GROUP,
            paramsData = paramDatas,
        )

        val requestData =
            getLocalInstructionParameters(paramsProgramSave).let {
                if (!it.isSuccess || it.resultInfo.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${it.error}")
                    return emptyList()
                }
                it
            }.resultInfo!!

        val result =
            reformCommandBaler(ipgModel, device, requestData)

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}")
            return emptyList()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }
        return result.resultInfo!!
    }
}
