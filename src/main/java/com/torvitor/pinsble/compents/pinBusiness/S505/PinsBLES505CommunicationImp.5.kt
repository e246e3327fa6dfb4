package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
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
import java.util.Date

/**
 * Each call builds a command sequence, sends it as an open local instruction over the given
 * channel, and decodes the single reply. Failures are logged and returned as results, never
 * thrown.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication {
    override suspend fun programClock(date: Date, communicationType: PatientProgrammerCommuType):  PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // A missing factory is reported before the handshake check, so factoryNotInit takes
        // precedence over shakeHandResponseError.
        val factory: PinsBLEIPGCommandFactory = getIpgCommService()?.commandsFactory?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            PinsBLEProgramError.factoryNotInit
        )
        // The handshake bytes are only checked for presence. Null and empty both count as no
        // handshake, and nothing is sent until one exists.
        val shakeHandResult: ByteArray = getIpgCommService()?.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if(shakeHandResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        //组建发送指令序列
        factory.programClock(date).takeIf { it.isNotEmpty() }?.let {
            // This shadows the handshake bytes above. From here on, shakeHandResult holds the send
            // outcome, not handshake data.
            val shakeHandResult = PinsBLE.shared.sendCommands(it, command_operator_instructions = PinsBLECommandOperatorType.localInstructions, command_communication_type = communicationType, command_open_type = PinsBLECommandOpenType.openCommand)

            if (!shakeHandResult.isSuccess()) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令返回异常 ${shakeHandResult.error}")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    shakeHandResult.error
                )
            }
            (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.responseData?.let { response ->
                val responds = (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
                // A non-null responseData only gates this branch. The bytes parsed are response.
                // An empty response fails with responseError, while a null responseData fails with
                // responseDataEmpty below.
                if(responds.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令返回数据解包异常")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                        PinsBLEProgramError.responseError
                    )
                }

                //解析返回参数
                 val repModel = TelectrlInsresultParamsModel(dataSections = listOf(responds), to= PinsBLEIPGInsType.PROM_CLOCK)
                // dataSections holds the single response frame, and the PROM_CLOCK tag selects how
                // the factory decodes it.
                val result = factory.reformResponse(repModel)
                if (!result.isSuccess()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令数据解析异常 ${result.error}")
                    // A parse failure is returned unchanged, so the caller sees the factory's own
                    // error.
                    return result
                }

                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                    result.resultInfo
                )
            }?:let {
                PinsBLELogUtils.share.PinsBLELogWaring(null,"时钟同步指令返回数据为空")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    PinsBLEProgramError.responseDataEmpty
                )
            }
        }?: let {
            // Reached only when the factory builds an empty command sequence, since every path
            // inside the let returns. No command is sent.
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取时钟同步指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.commandSourceEmpty
            )
        }
    }
    /**
     * Follows the same steps as programClock, but the reply is decoded with the PROM_SCHY tag.
     */
    override suspend fun programSchthy(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ):  PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        val factory: PinsBLEIPGCommandFactory = getIpgCommService()?.commandsFactory?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            PinsBLEProgramError.factoryNotInit
        )
        val shakeHandResult: ByteArray = getIpgCommService()?.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if(shakeHandResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        //组建发送指令序列
        factory.programSchthy(on, mapOf()).takeIf { it.isNotEmpty() }?.let {
            // As in programClock, this shadows the handshake bytes and holds the send outcome.
            val shakeHandResult = PinsBLE.shared.sendCommands(it, command_operator_instructions = PinsBLECommandOperatorType.localInstructions, command_communication_type = communicationType, command_open_type = PinsBLECommandOpenType.openCommand)

            if (!shakeHandResult.isSuccess()) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令返回异常 ${shakeHandResult.error}")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    shakeHandResult.error
                )
            }
            (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.responseData?.let { response ->
                val responds = (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
                if(responds.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令返回数据解包异常")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                        PinsBLEProgramError.responseError
                    )
                }

                //解析返回参数
                val repModel = TelectrlInsresultParamsModel(dataSections = listOf(responds), to= PinsBLEIPGInsType.PROM_SCHY)
                // A non-empty reply that fails to decode returns the factory's error as is.
                val result = factory.reformResponse(repModel)
                if (!result.isSuccess()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令数据解析异常 ${result.error}")
                    return result
                }

                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                    result.resultInfo
                )
            }?:let {
                PinsBLELogUtils.share.PinsBLELogWaring(null,"定时刺激指令返回数据为空")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    PinsBLEProgramError.responseDataEmpty
                )
            }

        }?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.commandSourceEmpty
            )
        }
    }
}
