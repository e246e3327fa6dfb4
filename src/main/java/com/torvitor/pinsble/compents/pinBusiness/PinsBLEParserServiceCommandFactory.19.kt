package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pins_android_log.log.LogUtils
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
 * Builds BLE command lists through the parser service. Every step that fails, comes back null or
 * comes back empty is logged and yields an empty list, so callers cannot tell "no commands" apart
 * from an error.
 */
public class PinsBLEParserServiceCommandFactory() : PinsBLEIPGCommandFactory {

    /**
     * Stays null until set elsewhere. Both builders then send sn as 0.
     */
    private var snInt: Int? = null

    /// 指令参数转换器
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**修改program状态  */
    override suspend fun modifyProgramStatus(params: PLSprogramOnOffModel): List<PinsBLECommand> {
        val pinsBLEIPGCommandName = "program启停"
        val connectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (connectedDevice == null) {
            val text = "获取" + pinsBLEIPGCommandName + "指令" + "-当前设备未连接"
            PinsBLELogUtils.share.PinsBLELogWaring(message = text)
            return emptyList()
        }
        val hand_shake_resule = ipgInfo.getHandShakeResule()
        if (hand_shake_resule.isEmpty()) {
            val text = "获取" + pinsBLEIPGCommandName + "指令-设备型号: " + connectedDevice.getDeviceType() + " 握手数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = text)
            return emptyList()
        }
        // 1: 蓝牙IPG, 2: 其他
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // Throws NumberFormatException, which is not caught here, if the IPG type's raw value is
        // not a decimal integer.
        val model = Integer.parseInt(ipgInfo.getIpgType().getRawValue())
        // A missing on/off value becomes 0. The same 0 also picks the operation type on the next
        // line.
        val data = params.getData() ?: 0
        val operationType = ipgInfo.getIpgType().operationTypeForProgram(data)
        val initialData = ParserServiceInstructionProgramOnOffParamsModel().also {
            it.model = model
            it.handshakeResult = hand_shake_resule
            it.protocolType = protocolType
            it.sn = getSnInt() ?: 0
            it.groupId = params.getGroupId() ?: 0
            it.programId = params.getProgramId() ?: 0
            it.data = data
            it.operatorType = operationType
            it.parserServiceTeleproData = ipgInfo.getParserInfo().deepCopy()
        }
        // When no reformer has been set, the result is null and the check below returns an empty
        // list.
        val modifyProgramStatusResult = commandsParamsReformer?.modifyProgramStatus(initialData)
        val modifyProgramStatusResultIsSuccess = modifyProgramStatusResult?.isSuccess()
        // A null result counts as failure, so the code after this point can treat the result as
        // non-null.
        if (modifyProgramStatusResultIsSuccess == false || modifyProgramStatusResult == null) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-error " + modifyProgramStatusResult?.getError()
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // Only the outer Map type is checked at runtime. A result that is not a Map throws
        // ClassCastException.
        val modifyProgramStatusData = modifyProgramStatusResult.getResultInfo() as Map<String, Any>?
        if (modifyProgramStatusData.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-入参为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // From here on, params refers to this ParserServiceParams and no longer to the method
        // argument.
        val params = ParserServiceParams(PinsBLEIPGInsType.Program_Set, modifyProgramStatusData)
        val modifyProgramStatusLocalParameters = getLocalInstructionParameters(params)
        // The non-empty check here is what the !! below depends on.
        if (!modifyProgramStatusLocalParameters.isSuccess() || modifyProgramStatusLocalParameters.getResultInfo().isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析服务返回数据异常-error " + modifyProgramStatusLocalParameters.getError()
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        val modifyProgramStatusLocalParametersData = modifyProgramStatusLocalParameters.getResultInfo()!!
        // The numeric model from the IPG type goes to the baler along with the device, which
        // chooses how the packet is built.
        val modifyProgramStatusLocalParametersResult = reformCommandBaler(model, connectedDevice, modifyProgramStatusLocalParametersData)
        if (!modifyProgramStatusLocalParametersResult.isSuccess()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析指令异常-error " + modifyProgramStatusLocalParametersResult.getError()
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        val commands = modifyProgramStatusLocalParametersResult.getResultInfo()
        if (commands.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析指令为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // The emptiness check above means this list is never empty.
        return modifyProgramStatusLocalParametersResult.getResultInfo() as List<PinsBLECommand>
    }
    /**事件触发单次功率谱监测  */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(eventId: Int): List<PinsBLECommand> {
        val pinsBLEIPGCommandName = "事件触发"
        val connectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (connectedDevice == null) {
            val text = "获取" + pinsBLEIPGCommandName + "指令" + "-当前设备未连接"
            LogUtils.log(text)
            return emptyList()
        }
        val hand_shake_resule = ipgInfo.getHandShakeResule()
        if (hand_shake_resule.isEmpty()) {
            val text = "获取" + pinsBLEIPGCommandName + "指令-设备型号: " + connectedDevice.getDeviceType() + " 握手数据为空"
            LogUtils.log(text)
            return emptyList()
        }
        // 1: 蓝牙IPG, 2: 其他
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val model = Integer.parseInt(ipgInfo.getIpgType().getRawValue())
        val data = eventId
        // The single-program model has no group, program or operation type. Only the event id goes
        // through as data.
        val initialData = ParserServiceInstructionSingleProgramParamsModel().also {
            it.model = model
            it.handshakeResult = hand_shake_resule
            it.protocolType = protocolType
            it.sn = getSnInt() ?: 0
            it.data = data
            it.parserServiceTeleproData = ipgInfo.getParserInfo().deepCopy()
        }
        val eventTriggerResult = commandsParamsReformer?.eventMonitoringPowerSpectrumSingleTriggerParamsReformer(initialData)
        val eventTriggerResultIsSuccess = eventTriggerResult?.isSuccess()
        if (eventTriggerResultIsSuccess == false || eventTriggerResult == null) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-error " + eventTriggerResult?.getError()
            LogUtils.log(errmsg)
            return emptyList()
        }
        val eventTriggerResultData = eventTriggerResult.getResultInfo() as Map<String, Any>?
        if (eventTriggerResultData.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-入参为空"
            LogUtils.log(errmsg)
            return emptyList()
        }
        // The instruction type decides which local parameters the parser service returns for this
        // request.
        val params = ParserServiceParams(PinsBLEIPGInsType.Event_Trigger, eventTriggerResultData)
        val eventTriggerLocalParameters = getLocalInstructionParameters(params)
        if (!eventTriggerLocalParameters.isSuccess() || eventTriggerLocalParameters.getResultInfo().isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析服务返回数据异常-error " + eventTriggerLocalParameters.getError()
            LogUtils.log(errmsg)
            return emptyList()
        }
        val eventTriggerLocalParametersData = eventTriggerLocalParameters.getResultInfo()!!
        val eventTriggerLocalParametersResult = reformCommandBaler(model, connectedDevice, eventTriggerLocalParametersData)
        if (!eventTriggerLocalParametersResult.isSuccess()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析指令异常-error " + eventTriggerLocalParametersResult.getError()
            LogUtils.log(errmsg)
            return emptyList()
        }
        val commands = eventTriggerLocalParametersResult.getResultInfo()
        if (commands.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.getDeviceType() + "-解析指令为空"
            LogUtils.log(errmsg)
            return emptyList()
        }
        // commands has already been checked to be non-empty, so this cast returns a non-empty
        // list.
        return eventTriggerLocalParametersResult.getResultInfo() as List<PinsBLECommand>
    }
}
