package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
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
 * Both switches follow one sequence: get the factory, build commands, send them, require
 * responseData to be present, then parse responseList. Each step returns a failure result on the
 * first problem and never throws.
 */
class PinsBLEG108RCommunicationImp : I_IPGCommunication {

    override suspend fun stimulationOnoff(
        on: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without a command factory nothing is sent and factoryNotInit is returned.
        val factory = getIpgCommService().getCommandsFactory()
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        // 刺激开关（指令集）
        val commands = factory.stimulationOnoff(on)
        if (commands.isEmpty()) {
            LogUtils.log("获取刺激开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // The whole command sequence goes out in one call. A failed send returns that call's own
        // error unchanged.
        val sendRes = PinsBLE.shared.sendCommands(
            commands = commands,
            commandType = PinsBLECommandOperatorType.localInstructions,
            commuType = communicationType,
            openType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        if (!sendRes.isSuccess()) {
            LogUtils.log("刺激开关状态变化指令返回异常 ${sendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, sendRes.getError())
        }

        // 解析响应数据
        if (sendRes.resultInfo != null && sendRes.resultInfo?.responseData != null) {
            // Same fallback as in loopOnoff: a null responseList reaches parsing as one empty
            // frame, not as an empty-list error.
            val responseList = sendRes.resultInfo?.responseList ?: listOf(byteArrayOf())
            if (responseList.isEmpty()) {
                LogUtils.log("刺激开关状态变化指令返回数据解包异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
            }

            val model = TelectrlInsresultParamsModel(
                data = responseList,
                type = PinsBLEIPGInsType.STIM_ONOFF
            )

            // Parse errors from the factory are passed through as they are. On success the parsed
            // map becomes the result.
            val resultBean  = factory.reformResponse(model)
            if (!resultBean.isSuccess()) {
                LogUtils.log("刺激开关状态变化指令数据解析异常 ${resultBean.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, resultBean.getError())
            }

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBean.getResultInfo())
        } else {
            LogUtils.log("刺激开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

    /*闭环开关 */
    override suspend fun loopOnoff(
        on: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val factory = getIpgCommService().getCommandsFactory()
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        // 没有握手数据时不发送闭环指令
        val sdata = getIpgCommService().getCommandsFactory()?.getIpgInfo()?.getPreHandshakeResult() ?: byteArrayOf()
        // Missing or empty pre-handshake data fails here, before any loop command is built or
        // sent.
        if(sdata.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        val commands = factory.loopOnoff(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        val sendRes = PinsBLE.shared.sendCommands(
            commands = commands,
            commandType = PinsBLECommandOperatorType.localInstructions,
            commuType = communicationType,
            openType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        if (!sendRes.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令返回异常 ${sendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, sendRes.getError())
        }

        // 解析响应数据
        if (sendRes.resultInfo != null && sendRes.resultInfo?.responseData != null) {
            // A null responseList becomes a list with one empty byte array, so the check below
            // only rejects an explicitly empty list. A null list still goes on to parsing with one
            // empty frame.
            val responseList = sendRes.resultInfo?.responseList ?: listOf(byteArrayOf())
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令返回数据解包异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
            }


            // The loop switch reply is parsed with the same STIM_ONOFF instruction type as the
            // stimulation switch and told apart only by operationType, which falls back to 0 when
            // no IPG info or IPG type is available.
            val model = TelectrlInsresultParamsModel(
                data = responseList,
               PinsBLEIPGInsType.STIM_ONOFF,
                operationType = PinsBLE.shared.getIpgInfo()?.getIpgType()?.operationTypeForLoopSwitch()?:0
            )

            val resultBean  = factory.reformResponse(model)
            if (!resultBean.isSuccess()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令数据解析异常 ${resultBean.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, resultBean.getError())
            }

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBean.getResultInfo())
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

}
