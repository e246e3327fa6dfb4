package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Both operations run the same sequence: require a factory and a handshake, build commands, send,
 * check the reply, then parse it. Each failed step logs a warning and returns a failure with its
 * own error code.
 */
class PinsBLES505CommunicationImp : I_IPGCommunication {
    /**
     * 进入/退出mri模式
     */
    override suspend fun mriCtrl(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val  commandsFactory = getIpgCommService().commandsFactory ?:return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // Reads the factory through the service again rather than the local value. A null
        // handshake result counts as empty, so nothing is sent before a handshake.
        if ((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        val commands = commandsFactory.mriCtrl(on)
        // An empty sequence is rejected before sending, so no empty write reaches the device.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }
        val sendR = sendCommands(PinsBLE.shared, commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendR.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回异常 ${sendR.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, sendR.error)
        }
        // A missing responseData is reported as responseDataEmpty. The bytes actually parsed come
        // from response, and an empty response is reported as responseError instead.
        if (sendR.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val responseData = sendR.resultInfo?.response ?: byteArrayOf()
        if (responseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        // The single reply is wrapped in a one-element list tagged INS_COMM, which is the shape
        // reformResponse takes.
        val respons = TelectrlInsresultParamsModel(listOf(responseData), PinsBLEIPGInsType.INS_COMM)
        val handle = commandsFactory.reformResponse(respons)
        if (!handle.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令数据解析异常 ${handle.error}")
            // The parse failure is returned as is, keeping its own error.
            return handle
        }
        // Only resultInfo is carried into a fresh success result.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(handle.resultInfo)
    }
    /**
     * 开启/关闭天循环
     */
    override suspend fun dayCycle(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val  commandsFactory = getIpgCommService().commandsFactory ?:return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        if ((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        // Same steps as mriCtrl. Only the command sequence and the log text differ, so a change to
        // one method's checks should be mirrored here.
        val commands = commandsFactory.programDayCycle(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }
        val sendR = sendCommands(PinsBLE.shared, commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendR.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令返回异常 ${sendR.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, sendR.error)
        }
        if (sendR.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val responseData = sendR.resultInfo?.response ?: byteArrayOf()
        if (responseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        val respons = TelectrlInsresultParamsModel(listOf(responseData), PinsBLEIPGInsType.INS_COMM)
        val handle = commandsFactory.reformResponse(respons)
        if (!handle.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令数据解析异常 ${handle.error}")
            return handle
        }
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(handle.resultInfo)
    }
}
