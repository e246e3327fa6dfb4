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
 * Builds IPG instruction lists through the parser service; each command logs
 * and returns an empty list when a step fails.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {

    private var snInt : Int ? = null
    /**
     * When this stays null, every command below logs a warning and returns an empty list, because
     * the reformer result is treated like a failed step.
     */
    private var commandsParamsReformer : I_ParserServiceInstructionParamsReformer? = null

    /**
     * 特殊功能
     */
    override suspend fun specialFunction(): List<PinsBLECommand> {
        val insType = "特殊功能编程"

        // Resolved per call, so a device that disconnects between commands yields an empty list
        // rather than an exception.
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令-当前设备未连接")
            return emptyList()
        }

        // 握手数据
        val handshakeReulst = getIpgInfo().handShakeResule

        // Without handshake data the parser service cannot build instructions, so no command list
        // is produced.
        if (handshakeReulst.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + "特殊功能编程指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return emptyList()
        }

        // 1: 蓝牙IPG已连接 ; 2: 未连接蓝牙IPG ;
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        // IPG型号
        val ipgModel = getIpgInfo().ipgType.rawValue.toInt()

        val commandParams = ParserServiceInstructionParamsBaseModel()
        commandParams.model = ipgModel
        commandParams.handshakeResult = handshakeReulst
        commandParams.protocolType = protocolType
        // A missing serial number is sent as 0 rather than aborting the command.
        commandParams.sn = getSnInt() ?: 0
        commandParams.parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)


        // A null result, from a missing reformer, counts the same as a failed one.
        val rest = commandsParamsReformer?.specialFunctionParamsReformer(commandParams)
        if (rest == null || !rest.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "error ${rest?.error}")
            return emptyList()
        }
        val params = rest.resultInfo


        // A null map and an empty map are both rejected before the parser service is called.
        if (params == null || params.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return emptyList()
        }

        val teleproParamsModel = ParserServiceParams(PinsBLEIPGInsType.PROM_FUNC,params)
        val resultObj = getLocalInstructionParameters(teleproParamsModel)
        if (resultObj.isSuccess) {
            // A successful call with a null or empty result skips this block and ends at the
            // generic warning below.
            resultObj.resultInfo?.takeIf { it.isNotEmpty() }?.let {

                // 通过协议解析发包格式
                val _result = this.reformCommandBaler(ipgModel, targetDevice, resultObj.resultInfo!!)
                if (!_result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-" + "error ${resultObj.error}")
                    return emptyList()
                }

                val resultArray = _result.resultInfo
                if (resultArray == null || resultArray.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(content =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析指令为空")
                    return emptyList()
                }

                // Unchecked cast; the element type is not verified at runtime.
                return _result.resultInfo!! as List<PinsBLECommand>
            }
        }
        // Reached when the parser service fails or returns no data; the generic warning covers
        // both cases.
        PinsBLELogUtils.share.PinsBLELogWaring(content =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析服务返回数据异常-" + "error ${resultObj.error}")
        return emptyList()
    }

    /**
     * 充电档位开关
     *
     * @param params 操作类型、开关数据与充电档位，为空时均取1
     */
    override suspend fun chargePosExt(params: PLSChargePodsExtModel): List<PinsBLECommand> {
        val insType = "充电档位开关"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(content =  "获取" + insType + "指令-当前设备未连接")
            return emptyList()
        }

        val handshakeReulst = getIpgInfo().handShakeResule

        if (handshakeReulst.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return emptyList()
        }

        // 1: 蓝牙IPG已连接 ; 2: 未连接蓝牙IPG ;
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        // IPG型号
        val ipgModel = getIpgInfo().ipgType.rawValue.toInt()

        val commandParams = ParserServiceInstructionChargePodsExtParamsModel()
        commandParams.model = ipgModel
        commandParams.handshakeResult = handshakeReulst
        commandParams.protocolType = protocolType;
        // Unlike specialFunction, the serial number here is always 0.
        commandParams.sn = 0;
        // Each null field defaults to 1, so an all-null model sends operatorType 1, data 1,
        // chargePods 1.
        commandParams.operatorType = (params.operationType ?: 1)
        commandParams.data = (params.data ?: 1)
        commandParams.chargePods = params.chargePods ?: 1

        val rest = commandsParamsReformer?.chargePosExtParamsReformer(commandParams)
        if (rest == null || !rest.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(content =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-error ${rest?.error}")
            return emptyList()
        };

        // Only the map itself is cast; its key and value types are not checked at runtime.
        val cParams : Map<String, Any>?  = rest.resultInfo as Map<String, Any>?
        if (cParams == null || cParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return emptyList()
        }

        // Uses CHARGE_POS_EXT, so the service picks the charge-position layout instead of
        // PROM_FUNC.
        val teleproParamsModel = ParserServiceParams(PinsBLEIPGInsType.CHARGE_POS_EXT, cParams)
        val resultObj = getLocalInstructionParameters(teleproParamsModel);
        if (resultObj.isSuccess) {

            resultObj.resultInfo?.takeIf { it.isNotEmpty() }?.let {

                // 通过协议解析发包格式
                val _result = this.reformCommandBaler(ipgModel, targetDevice, resultObj.resultInfo!!)
                if (!_result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-" + "error ${resultObj.error}")
                    return emptyList()
                }

                val resultArray = _result.resultInfo
                if (resultArray == null || resultArray.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析指令为空")
                    return emptyList()
                }

                // Unchecked cast; the element type is not verified at runtime.
                return _result.resultInfo!! as List<PinsBLECommand>

            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(content = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析服务返回数据异常-" + "error ${resultObj.error}")
        return emptyList()
    }



}
