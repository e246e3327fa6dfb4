package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEG108RCommunicationImp: I_IPGCommunication {

    /**
     * This delegates to the interface's default implementation unchanged.
     */
    override suspend fun anotherSchthyValue(value: Int, type: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.anotherSchthyValue(value, type)
    }

    /**
     * The service is read from PinsBLE.shared on every access, so it always follows the current
     * shared instance.
     */
    private val ipgCommService: IPGCommunicationService
        get() = PinsBLE.shared.ipgCommService

    /**
     * Runs the telemetry commands, then the supplementary telemetry commands built from their
     * responses, and returns the parsed supplementary telemetry data.
     */
    override suspend fun programTelemertyPlus(communicationType: PatientProgrammerCommuType, teleResult: ByteArray, proportionListener: IProportionListener?): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        // Without a commands factory, nothing is sent and the call fails with factoryNotInit.
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)


        val type = communicationType


        val shared  = PinsBLE.shared
        val operatorType = PinsBLECommandOperatorType.localInstructions
        val openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL
        val commandOpenType = PinsBLECommandOpenType.openCommand

        val result = commandsFactory.telemetry()
        if (!result.isSuccess()) return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, result.error)
        val commands = result.resultInfo ?: emptyList()
        if (commands.isEmpty()) {
            PinsLogger.logDebug("获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        val resultData = shared.sendCommands(commands,
            operatorType,
            type,
            commandOpenType,
            openDataType,
            proportionListener)

        if (!resultData.isSuccess()) {

            PinsLogger.logDebug("指令返回异常 ${resultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, resultData.error)
        }

        if (resultData.resultInfo == null || resultData.resultInfo?.responseData == null) {
            PinsLogger.logDebug("指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        var list = mutableListOf<Any?>()
        val responseData = resultData.resultInfo?.responseData as List<PinsBLEResponseInfo>
        if (responseData.isEmpty()) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        list.addAll(responseData.map { it.responseData })

        // A null responseList becomes a single empty frame, so this check fails only when the list
        // is present but empty. A null list still reaches telemetryPlus as one empty byte array.
        val response = (resultData.resultInfo?.responseList ?: listOf(byteArrayOf()))
        if (response.isEmpty()) {
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }


        // The supplementary commands are built from the raw frames of the first round, so that
        // round must finish successfully before this call.
        val cmdsArraySource = commandsFactory.telemetryPlus(response)
        if (cmdsArraySource.isEmpty()) {
            PinsLogger.logDebug("遥测补充指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // Only the first batch built by telemetryPlus is sent. Any further batches are ignored.
        val commandsArray = cmdsArraySource.first()
        if (commandsArray.isEmpty()) {
            PinsLogger.logDebug("遥测补充指令序列异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // Progress is reset to zero with the second batch's size as the total, so the listener
        // counts the supplementary round from the start.
        proportionListener?.onUpdate(0.0F, 0, commandsArray.size, ProcessType.ipg_telemetry)

        // The second round uses the same operator, open and data types as the first, so both
        // rounds travel the same way.
        val resultData2 = shared.sendCommands(commandsArray,
            operatorType,
            type,
            commandOpenType,
            openDataType,
            proportionListener)


        if (!resultData2.isSuccess()) {
            PinsLogger.logDebug("指令返回异常 ${resultData2.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, resultData2.error)
        }



        if (resultData2.resultInfo == null || resultData2.resultInfo?.responseData == null) {
            PinsLogger.logDebug("指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // Only responseList is passed on to parsing. The responseData check above just confirms
        // that a response arrived.
        val response2 = (resultData2.resultInfo?.responseList ?: listOf(byteArrayOf()))
        if (response2.isEmpty()) {
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        // Only the second round's frames are parsed, as TELEMETRYEXT. The first round's data does
        // not appear in the returned map.
        val params = TelectrlInsresultParamsModel(datas = response2, insType = PinsBLEIPGInsType.TELEMETRYEXT)
        val parseResult = commandsFactory.reformResponse(params)
        if (!parseResult.isSuccess()) {
            LogUtils.log(message = "遥测补充指令数据解析异常 ${parseResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, parseResult.error)

        }

        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(parseResult.resultInfo)
    }
}
