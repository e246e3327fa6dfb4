package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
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
 * S505 implementation. Each supported call runs the same steps: get the factory, check the
 * handshake, build, send, unpack, then parse. The first failing step returns its own error.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication {

    /**
     * Sends a patient basic-programming command and returns the parsed reply map.
     */
    override suspend fun programPatientBasic(
        checkDeviceStatus: Boolean,
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // With no commands factory nothing can be built, so this fails with factoryNotInit before
        // any other check.
        val closure_commandsFactory = this.getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // A non-empty pre-handshake result is required before programming. Null and empty both
        // fail with shakeHandResponseError.
        val preHandshakeData = this.getIpgCommService().commandsFactory?.getIpgInfo()?.preHandshakeResult?: byteArrayOf()
        if (preHandshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取患者控制编程指令握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        // 获取编程指令
        val closure_sendCommand = closure_commandsFactory.programPatientBasic(params)
        // An empty command sequence fails with commandSourceEmpty, and nothing is sent to the
        // device.
        if (closure_sendCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val closure_sendCommandResult = PinsBLE.shared.sendCommands(closure_sendCommand, PinsBLECommandOperatorType.parserServiceInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        // A transport failure is passed on with the error from sendCommands.
        if (!closure_sendCommandResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回异常 ${closure_sendCommandResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, closure_sendCommandResult.error)
        }

        // 解析指令
        val closure_sendCommandOperatorResultInfo = closure_sendCommandResult.resultInfo
        // A null resultInfo or a null responseData fails with responseDataEmpty. This is kept
        // apart from the empty-response case below.
        if (closure_sendCommandOperatorResultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        // A null or empty unpacked response fails with responseError.
        val closure_sendCommandResponse = closure_sendCommandOperatorResultInfo.response ?: byteArrayOf()
        if (closure_sendCommandResponse.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        // The single reply is wrapped in a one-element list and tagged PATIENT_PROM, so
        // reformResponse parses it as a patient-programming reply.
        val closure_resultParamsModel = TelectrlInsresultParamsModel(
            listOf(closure_sendCommandResponse),
            PinsBLEIPGInsType.PATIENT_PROM
        )
        val closure_resultValue = closure_commandsFactory.reformResponse(closure_resultParamsModel)
        if (!closure_resultValue.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令数据解析异常 ${closure_resultValue.error}")
            // The parser's failure is returned as is, so the caller sees the parser's error.
            return closure_resultValue
        }
        // Success carries only the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(closure_resultValue.resultInfo)
    }
    /**
     * Same sequence as programPatientBasic, but for switching a program on or off.
     */
    override suspend fun modifyProgramStatus(
        params: PLSprogramOnOffModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val closure_commandsFactory = this.getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        val preHandshakeData = this.getIpgCommService().commandsFactory?.getIpgInfo()?.preHandshakeResult?: byteArrayOf()
        if (preHandshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        // 获取编程指令
        val closure_sendCommand = closure_commandsFactory.modifyProgramStatus(params)
        if (closure_sendCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val closure_sendCommandResult = PinsBLE.shared.sendCommands(closure_sendCommand, PinsBLECommandOperatorType.parserServiceInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!closure_sendCommandResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回异常 ${closure_sendCommandResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, closure_sendCommandResult.error)
        }

        // 解析指令
        val closure_sendCommandOperatorResultInfo = closure_sendCommandResult.resultInfo
        if (closure_sendCommandOperatorResultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val closure_sendCommandResponse = closure_sendCommandOperatorResultInfo.response ?: byteArrayOf()
        if (closure_sendCommandResponse.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        // Tagged Program_Set, so the reply is parsed as a program on/off result.
        val closure_resultParamsModel = TelectrlInsresultParamsModel(
            listOf(closure_sendCommandResponse),
            PinsBLEIPGInsType.Program_Set
        )
        val closure_resultValue = closure_commandsFactory.reformResponse(closure_resultParamsModel)
        if (!closure_resultValue.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令数据解析异常 ${closure_resultValue.error}")
            return closure_resultValue
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(closure_resultValue.resultInfo)
    }

    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(
        eventId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Not supported on S505. This always fails with notSupportStimulator and sends nothing.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }
}
