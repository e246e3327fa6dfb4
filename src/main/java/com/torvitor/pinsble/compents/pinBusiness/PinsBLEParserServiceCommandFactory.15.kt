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
 * Builds the BLE command lists that read or clear the IPG exception log. Every failed step logs a
 * warning and returns an empty list, so callers must treat an empty result as "nothing to send".
 */
class PinsBLEParserServiceCommandFactory: PinsBLEIPGCommandFactory {

    /**
     * Serial number for the parser request. When getSnInt() yields null, 0 is sent instead.
     */
    private var snInt: Int? = null
    /// 命令集参数配方
    var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: getExceptionEvent 获取异常事件日志
    override suspend fun getExceptionEvent(): List<PinsBLECommand> {
        // Only the device registered for parserServiceInstructions is used. With none connected,
        // no commands are built.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令-当前设备未连接")
            return emptyList()
        }

        // 接口校验 读取反映数据
        val handShakeResule = getIpgInfo().handShakeResule
        // The handshake result is a required input to the parser request, so an empty one stops
        // here.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
         // 装配入参
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2 //已连接蓝牙IPG时为1，否则为2
        // The same model value is passed to reformCommandBaler below, so both steps agree on the
        // IPG type.
        val IPGModel = getIpgInfo().ipgType.rawValue.toInt()  //ipg的分类
        val instructionParams = ParserServiceInstructionSingleProgramParamsModel().apply {
                model = IPGModel
                handshakeResult = handShakeResule
                this.protocolType = protocolType
                operatorType = 0
                sn = getSnInt() ?: 0  // 流水号
                data = 0
                parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()
        }
        // 解析服务入参处理成指令入参数据 通过代理设计模式的具体执行类
        val localInsParams = commandsParamsReformer?.getExceptionEventParamsReformer(instructionParams)
        // 判断 指令入参数据
        if (localInsParams?.isSuccess != true) {
            // A null commandsParamsReformer also lands here, because the null-safe call yields
            // null and "!= true" treats that as failure.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-error ${localInsParams?.error}")
            return emptyList()
        }
        // After the check above, localInsParams is smart-cast to non-null, so resultInfo is read
        // without "?.".
        if (localInsParams.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        /////////////////////////////////////////
        // 获取本地指令参数
        /////////////////////////////////////////
        val exeInstructionParams = ParserServiceParams(insType = PinsBLEIPGInsType.GET_EXCEPTION_LOG, resultInfo = localInsParams.resultInfo)
        // The reformer's output goes to getLocalInstructionParameters tagged GET_EXCEPTION_LOG.
        // The clear method differs only in this type and the reformer it calls.
        val executeResponse = getLocalInstructionParameters(exeInstructionParams)
        // This null/empty check is what keeps the "!!" on resultInfo below from throwing.
        if (!executeResponse.isSuccess ||  executeResponse.resultInfo.isNullOrEmpty() ) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${executeResponse.error}")
            return emptyList()
        }


        // 解析蓝牙指令集数据 并返回
        val commandsData = reformCommandBaler(IPGModel, device, executeResponse.resultInfo!!)
        if (!commandsData.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${executeResponse.error}")
            return emptyList()
        }

        if (commandsData.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }

        // Reached only when commandsData.resultInfo is non-null and non-empty.
        return  commandsData.resultInfo as List<PinsBLECommand>
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: clearExceptionEvent 获取清除异常事件指令
    override suspend fun clearExceptionEvent(): List<PinsBLECommand> {
        // Mirrors getExceptionEvent step for step, so a change to one flow likely belongs in both.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令-当前设备未连接")
            return emptyList()
        }

        // 接口校验 读取反映数据
        val handShakeResule = getIpgInfo().handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 装配入参
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2 //已连接蓝牙IPG时为1，否则为2
        val IPGModel = getIpgInfo().ipgType.rawValue.toInt()  //ipg的分类
        val instructionParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            model = IPGModel
            handshakeResult = handShakeResule
            this.protocolType = protocolType
            operatorType = 0
            sn = getSnInt() ?: 0  // 流水号
            data = 0
            parserServiceTeleproData = getIpgInfo().parserInfo.deepCopy()
        }
        // 解析服务入参处理成指令入参数据 通过代理设计模式的具体执行类
        val localInsParams = commandsParamsReformer?.clearExceptionEventParamsReformer(instructionParams)
        // 判断 指令入参数据
        if (localInsParams?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-error ${localInsParams?.error}")
            return emptyList()
        }
        if (localInsParams.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        /////////////////////////////////////////
        // 获取本地指令参数
        /////////////////////////////////////////
        val exeInstructionParams = ParserServiceParams(insType = PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG, resultInfo = localInsParams.resultInfo)
        val executeResponse = getLocalInstructionParameters(exeInstructionParams)
        // Guarantees a non-null resultInfo for the "!!" passed to reformCommandBaler.
        if (!executeResponse.isSuccess || executeResponse.resultInfo.isNullOrEmpty() ) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${executeResponse.error}")
            return emptyList()
        }


        // 解析蓝牙指令集数据 并返回
        val commandsData = reformCommandBaler(IPGModel, device, executeResponse.resultInfo!!)
        if (!commandsData.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${executeResponse.error}")
            return emptyList()
        }

        if (commandsData.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }

        return  commandsData.resultInfo as List<PinsBLECommand>
    }

}
