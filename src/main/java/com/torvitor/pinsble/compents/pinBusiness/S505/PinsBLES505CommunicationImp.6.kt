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
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * S505 implementation of the scheduled-stimulation calls. Every call follows the same order:
 * factory, handshake check, build, send, unpack, parse.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication {

    /**
     * 获取另外一组定时激活指令
     * - Parameters:
     *   - schLogType: 定时激活命令对应的类型
     */
    override  suspend fun anotherSchthyValue(schLogType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val factory = getIpgCommService().getCommandsFactory()
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // An empty or absent pre-handshake result fails with shakeHandResponseError before any
        // command is built or sent.
        val handShard = getIpgCommService()?.getCommandsFactory()?.ipgInfo?.preHandshakeResult ?: ByteArray(0)

        if (handShard.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // An empty command list fails with commandSourceEmpty and nothing reaches the device.
        val commands = factory.anotherSchthyValue(schLogType) as List<ByteArray>
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Commands go out as local instructions opened with openCommand and no progress
        // indication, over the caller's chosen patient-programmer channel.
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            communicationType = PinsBLECommandOperatorType.localInstructions,
            patientProgrammerCommuType = communicationType,
            openCommunicationType = PinsBLECommandOpenType.openCommand,
            indication = null,
        )

        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回异常 ${result.getError()}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.getError())
        }

        // A missing responseData fails as responseDataEmpty, which is a different error from an
        // empty unpacked response below.
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // A null unpacked response counts as empty and fails as responseError.
        val response1 = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: ByteArray(0)
        if (response1.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The parser always receives a single-element list holding only the unpacked response;
        // responseData is required above but never passed on.
        val respData = listOf(response1)
        // The response is parsed as GET_SCHSETTING, with schLogType attached under the key
        // "SchLogType" so the parser gets the requested group along with the bytes.
        val resultParamModel = TelectrlInsresultParamsModel(respData, PinsBLEIPGInsType.GET_SCHSETTING)
        val otherinfo: Map<String, Any> = mapOf("SchLogType" to schLogType)
        resultParamModel.extendData = otherinfo
        val result1 = factory.reformResponse(resultParamModel) as PinsBLEResult<Map<String, Any>, PinsBLEError>

        // A parse failure returns the parser's own result unchanged, while success rewraps only
        // its resultInfo in a new result.
        if (!result1.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令数据解析异常 ${result1.getError()}")
            return result1
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result1.resultInfo)
        }
    }

    /**
     * 设置定时激活类型
     * - Parameters:
     *   - schthyType: 定时激活类型
     */
    override  suspend fun setSchthyType(schthyType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val factory = getIpgCommService().getCommandsFactory()
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // No command is built or sent until a non-empty pre-handshake result exists.
        val handShard = getIpgCommService()?.getCommandsFactory()?.ipgInfo?.preHandshakeResult ?: ByteArray(0)

        if (handShard.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        val commands = factory.programSchthyType(schthyType) as List<ByteArray>
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            communicationType = PinsBLECommandOperatorType.localInstructions,
            patientProgrammerCommuType = communicationType,
            openCommunicationType = PinsBLECommandOpenType.openCommand,
            indication = null,
        )

        if (!result.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回异常 ${result.getError()}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.getError())
        }

        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val response1 = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: ByteArray(0)
        if (response1.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val respData = listOf(response1)
        // The reply is parsed as the generic INS_COMM type with no extendData, unlike
        // anotherSchthyValue, which attaches its log type.
        val resultParamModel = TelectrlInsresultParamsModel(respData, PinsBLEIPGInsType.INS_COMM)
        val result1 = factory.reformResponse(resultParamModel) as PinsBLEResult<Map<String, Any>, PinsBLEError>

        if (!result1.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令数据解析异常 ${result1.getError()}")
            return result1
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result1.resultInfo)
        }
    }

}
