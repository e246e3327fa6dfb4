package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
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
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Implements I_IPGCommunication for G108R. Each call builds commands from the factory, sends them,
 * and parses the single reply through the same factory.
 */
class PinsBLEG108RCommunicationImp: I_IPGCommunication {

    /**
     * Fails early, in this order: no factory, no handshake data, empty command list, send failure,
     * no response data, empty response bytes, parse failure.
     */
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val commFactory = getIpgCommService().getCommandsFactory() ?:run {

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // The `!= false` treats a null factory, null ipgInfo or null handshake result the same as
        // an empty one, so any of these returns shakeHandResponseError.
        if (getIpgCommService().getCommandsFactory()?.ipgInfo?.preHandshakeResult?.isEmpty() != false) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val commSources = commFactory.switchFamilyModule(params)
        if (commSources.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取家庭模式状态变化指令序列为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val operatorType = PinsBLE.shared.sendCommands(
            commSources,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand)

        // A send failure passes the transport error through unchanged instead of mapping it to a
        // program error.
        if (!operatorType.isSuccess) { PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令返回异常 ${operatorType.error}"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = operatorType.error) }
        // 判断遥测指令
        operatorType.resultInfo?.responseData?.let {
            // responseData only gates this branch. The bytes parsed come from `response`, so a
            // result that is not a PinsBLEOperatorResult falls back to an empty array and fails
            // below.
            val commParResult = operatorType.resultInfo as? PinsBLEOperatorResult
            val commParResponse =  commParResult?.response ?: byteArrayOf()

            if (commParResponse.isEmpty()) { PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令返回数据解包异常"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError) }
            // 拼接指令参数
            val cmdsResModel = TelectrlInsresultParamsModel(listOf(commParResponse), PinsBLEIPGInsType.INS_COMM)
            // Only the first reply is parsed, tagged INS_COMM. reformResponse needs this tag to
            // decode it as a family-module reply.
            val responseModel = commFactory.reformResponse(cmdsResModel)
            return if (responseModel.isSuccess) {
                PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseModel.resultInfo)
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令数据解析异常 ${responseModel.error}")

                // On parse failure the factory's own result is returned, so its error reaches the
                // caller as is.
                responseModel
            }
        } ?:run{
            // Null responseData gives responseDataEmpty, which callers can tell apart from
            // responseError for empty bytes.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化返回数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Same flow as switchFamilyModule. `position` goes to the factory unchecked, and the reply is
     * tagged CHARGE_POS.
     */
    override suspend fun chargePos(position: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val commFactory = getIpgCommService().getCommandsFactory() ?:run {

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        if (getIpgCommService().getCommandsFactory()?.ipgInfo?.preHandshakeResult?.isEmpty() != false) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val commSources = commFactory.chargePos(position)
        if (commSources.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令序列为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val operatorType = PinsBLE.shared.sendCommands(
            commSources,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand)

        if (!operatorType.isSuccess) { PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令返回异常 ${operatorType.error}"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = operatorType.error) }
        // 判断遥测指令
        operatorType.resultInfo?.responseData?.let {
            val commParResult = operatorType.resultInfo as? PinsBLEOperatorResult
            val commParResponse =  commParResult?.response ?: byteArrayOf()

            if (commParResponse.isEmpty()) { PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令返回数据解包异常"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError) }
            // 拼接指令参数
            val cmdsResModel = TelectrlInsresultParamsModel(listOf(commParResponse), PinsBLEIPGInsType.CHARGE_POS)
            val responseModel = commFactory.reformResponse(cmdsResModel)
            return if (responseModel.isSuccess) {
                PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseModel.resultInfo)
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令数据解析异常 ${responseModel.error}")

                responseModel
            }
        } ?:run{
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位返回数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
    }

}
