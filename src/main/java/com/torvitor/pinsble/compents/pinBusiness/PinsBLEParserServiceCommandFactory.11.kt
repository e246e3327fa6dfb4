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
import java.util.Date

/**
 * Builds IPG command lists in three steps: the params reformer, the local instruction parameter
 * lookup, then reformCommandBaler. Each rejected step logs a warning and returns an empty list
 * instead of commands.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {

    private var snInt: Int? = null
    /**
     * While this is null, both command methods stop at the first reform step and return an empty
     * list.
     */
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    override suspend fun waveformRecordCommands(groupId: Int, on: Boolean, bType: String?): List<PinsBLECommand> {
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令-当前设备未连接")
            return emptyList()
        }
        // Without handshake data no params model is built, so callers get an empty list.
        val handShakeResule = getIpgInfo().handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // protocolType is 1 when PinsBLE.shared.bluetoothIpg is set and 2 otherwise.
        val connectType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        var ipgType = getIpgInfo().ipgType.rawValue.toInt()

        val paramsModel = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.handshakeResult = handShakeResule
            this.model = ipgType
            this.protocolType = connectType
            // When getSnInt() yields null, 0 is sent as sn.
            this.sn = getSnInt() ?: 0
            this.groupId = groupId
            // Switching on sends data 1 and switching off sends 0.
            this.data = if (on) { 1 } else  0
            this.bType = bType
            this.parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()
        }

        // The first pass turns the params model into the input list for the second pass. A null
        // reformer is treated the same as a failed result.
        val firstReformResult = commandsParamsReformer?.waveformRecordReformer(paramsModel)
        if (firstReformResult == null || !firstReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-error ${firstReformResult?.error}")
            return emptyList()
        }
        val modifyList = firstReformResult.resultInfo
        if (modifyList.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        // The second pass is tagged WAVEFORM_ONOFF, so the lookup is keyed to the waveform on/off
        // instruction.
        val params = ParserServiceParams(PinsBLEIPGInsType.WAVEFORM_ONOFF, modifyList)
        val secondReformResult = getLocalInstructionParameters(params)

        // A failed or empty second pass falls through to the final warning below.
        if (secondReformResult.isSuccess) {
            val resultInfo = secondReformResult.resultInfo
            if (!resultInfo.isNullOrEmpty()) {
                val commandBalerResult = reformCommandBaler(ipgType, device, secondReformResult.resultInfo!!)
                if (!commandBalerResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandBalerResult.error}")
                    return emptyList()
                } else {
                    // The cast lets a null result and an empty collection both count as no
                    // commands.
                    if ((commandBalerResult.resultInfo as Collection<*>?).isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    } else {
                        return commandBalerResult.resultInfo as List<PinsBLECommand>
                    }
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${secondReformResult.error}")
        return emptyList()
    }


    override suspend fun programClock(date: Date?): List<PinsBLECommand> {
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = getIpgInfo().handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val connectType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        var ipgType = getIpgInfo().ipgType.rawValue.toInt()

        val paramsModel = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handShakeResule
            this.model = ipgType
            this.protocolType = connectType
            this.sn = getSnInt() ?: 0
            // Clock calibration always sends operatorType 0.
            this.operatorType = 0
            this.parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()
        }
        val reformResult = commandsParamsReformer?.programClockParamsReformer(paramsModel)
        if (reformResult == null || !reformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-error ${reformResult?.error}")
            return emptyList()
        }

        val firstResultInfo = reformResult.resultInfo
        if (firstResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // The same two-pass flow as waveformRecordCommands, tagged PROM_CLOCK.
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_CLOCK, reformResult.resultInfo!!)
        val secondReformResult = getLocalInstructionParameters(params)

        // A failed or empty second pass falls through to the final warning below.
        if (secondReformResult.isSuccess) {
            val reformList = secondReformResult.resultInfo
            if (!reformList.isNullOrEmpty()) {
                val commandBalerResult = reformCommandBaler(ipgType, device, secondReformResult.resultInfo!!)
                if (!commandBalerResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandBalerResult.error}")
                    return emptyList()
                } else {
                    // A null or empty baled result counts as no commands.
                    if ((commandBalerResult.resultInfo as Collection<*>?).isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    } else {
                        return commandBalerResult.resultInfo as List<PinsBLECommand>
                    }
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${secondReformResult.error}")
        return emptyList()
    }
}
