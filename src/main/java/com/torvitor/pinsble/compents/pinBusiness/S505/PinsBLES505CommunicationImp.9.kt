package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Each method runs the same steps: factory, handshake check, build commands, send, check reply,
 * unpack, parse. The first failing step returns its own error and stops the rest.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication {

    /**
     * 遥测刺激开关
     * @param on Boolean 开关类型
     * @return PinsBLEResult<Map<String, Any>,PinsBLEError> 成功：字典 ; 失败：异常
     */
    override suspend fun stimulationOnoff(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>,PinsBLEError> {
        //是否存在通道设备
        val bleConnec = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
        // Only this method requires a connected telemetry device; switchFamilyModule goes straight
        // to the factory.
        if(null == bleConnec) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-当前设备未连接")
            return PinsBLEResult().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        //指令工厂
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        //判断是否握手
        val handshakeData = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // A null factory or ipgInfo also ends up here as an empty array, so nothing is built or
        // sent without a stored handshake result.
        if (handshakeData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //指令转换为指令序列
        val commList = factory.stimulationOnoff(on)
        // An empty sequence fails before anything is sent.
        if (commList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关状态变化指令序列为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        //发送指令序列
        val response = PinsBLE.shared.sendCommands(
            commands = commList,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            commType = communicationType,
            communicationOptions = PinsBLECommandOpenType.openCommand,
        )
        // Sent as localInstructions with openCommand; the caller's communicationType picks the
        // channel.
        if (!response.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回异常 ${response.error}")
            return PinsBLEResult().failure(error = response.error)
        }
        // A null resultInfo falls through to the responseData check, but a non-null value of
        // another type throws ClassCastException here instead of returning a failure.
        val operatorResult = response.resultInfo as PinsBLEOperatorResult?
        val responseData = operatorResult?.responseData
        // responseData is only checked for presence; parsing below uses the unpacked response
        // bytes instead.
        if (null == responseData){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化返回数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        //解包后的应答数据
        val responseBytes = operatorResult?.response ?: byteArrayOf()
        if (responseBytes.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回数据解包异常")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseError)
        }
        // The single unpacked response is wrapped in a one-element list and parsed as STIM_ONOFF.
        val result = factory.reformResponse(TelectrlInsresultParamsModel(listOf(responseBytes), PinsBLEIPGInsType.STIM_ONOFF))
        // A parse failure is returned unchanged, keeping the factory's error.
        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令数据解析异常 ${result.error}")
            return result
        }
        // On success only resultInfo is carried into a fresh result.
        return PinsBLEResult().success(result.resultInfo)
    }

    /**
     * 程控 家庭模式状态变化
     */
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //指令工厂
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        //判断是否握手
        val handshakeData = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // A null factory or ipgInfo also ends up here as an empty array.
        if (handshakeData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //指令转换为指令序列
        val commList = factory.switchFamilyModule(params)
        if (commList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式状态变化指令序列为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        //发送指令序列
        val response = PinsBLE.shared.sendCommands(
            commands = commList,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            commType = communicationType,
            communicationOptions = PinsBLECommandOpenType.openCommand,
        )
        if (!response.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令返回异常 ${response.error}")
            return PinsBLEResult().failure(error = response.error)
        }
        val operatorResult = response.resultInfo as PinsBLEOperatorResult?
        val responseData = operatorResult?.responseData
        if (null == responseData){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化返回数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        //解包后的应答数据
        val responseBytes = operatorResult?.response ?: byteArrayOf()
        if (responseBytes.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令返回数据解包异常")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseError)
        }
        // Same pipeline as stimulationOnoff, but the reply is parsed as INS_COMM.
        val result = factory.reformResponse(TelectrlInsresultParamsModel(listOf(responseBytes), PinsBLEIPGInsType.INS_COMM))
        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令数据解析异常 ${result.error}")
            return result
        }
        return PinsBLEResult().success(result.resultInfo)
    }

}
