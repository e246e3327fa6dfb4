/*
 * Provides PinsBLE extension functions that turn a parameter string into BLE command lists and
 * send them over the patient programmer link (PPMBLE). sendIpgUpdateStart and sendIpgUpdateList
 * share one flow: build commands, stop with commandSourceEmpty if building fails or yields
 * nothing, then hand the list to sendCommands and return its result unchanged. They differ only in
 * the builder: commandsForParseParameter or commandsForIpgUpDateParameter.
 * executeParserServerInstruction builds charge-log-collection instructions for the patient
 * programmer, sends them, collects the raw response bytes and decodes them, turning any
 * non-cancellation exception into unKnownError.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.deviceUpdate

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinBusiness.PinsBLEResponseResult
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.commandsForParseParameter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.reformCommandsForChargeLogParserServe
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.commandInfoForChargeLogCollection
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlin.coroutines.cancellation.CancellationException

/**
 * Stateless holder for the update and parser-service calls; all state it reads comes from
 * PinsBLE.shared.
 */
object PinsBLEIpgUpdateControl {
    /**
     * Builds the IPG update start commands and sends them through the patient programmer
     * @param paramStr
     * @return
     */
    suspend fun PinsBLE.sendIpgUpdateStart(
        paramStr: String,
        model: Int,
        operationType: PinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions,
        commandType: PinsBLECommandType = PinsBLECommandType.paserSevice,
        completion: IProportionListener? = null
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // No device is passed, so the builder has to find the target device on its own.
        val commandsResult =
            commandsForParseParameter(paramStr, model, operationType = operationType, commandType = commandType)
        // Any failure reported by the builder becomes commandSourceEmpty here, and the builder's
        // own error is not passed on to the caller.
        if (!commandsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令失败-组装指令失败"
            )
            return  PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }
        // A successful result with a null payload is treated as an empty list, so it is rejected
        // by the next check.
        val commands = commandsResult.resultInfo ?: emptyList()
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令失败-组装后的序列为空"
            )
            return  PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }
        // Commands always go over PPMBLE, and the caller's operationType is reused as the operator
        // type. completion receives the progress callbacks, and the send result is returned as is.
        return sendCommands(
            commands = commands,
            operatorType = operationType,
            communicationType = PatientProgrammerCommuType.PPMBLE,
            mIProportionListener = completion
        )
    }

    /**
     * Same flow as sendIpgUpdateStart, but the commands come from commandsForIpgUpDateParameter,
     * so the device type decides the instruction layout.
     */
    suspend fun PinsBLE.sendIpgUpdateList(
        paramStr: String,
        model: Int,
        operationType: PinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions,
        commandType: PinsBLECommandType = PinsBLECommandType.paserSevice,
        completion: IProportionListener? = null
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // pinsDevice is left at its default of null, so the builder looks up the current device.
        val commandsResult =
            commandsForIpgUpDateParameter(paramStr, model, operationType = operationType, commandType = commandType)
        if (!commandsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令失败-组装指令失败"
            )
            return  PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }
        val commands = commandsResult.resultInfo ?: emptyList()
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取设备信息指令失败-组装后的序列为空"
            )
            return  PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }
        return sendCommands(
            commands = commands,
            operatorType = operationType,
            communicationType = PatientProgrammerCommuType.PPMBLE,
            mIProportionListener = completion
        )
    }

    /**
     * Resolves the target device, picks an instruction layout for its type and reforms that layout
     * into BLE commands for it. The device lookup, the layout step and an empty command list are
     * each a failure point, giving deviceNotConnect, parserError and parserError, and no commands
     * are returned on failure.
     */
    fun PinsBLE.commandsForIpgUpDateParameter(
        resetInsBody: String,
        model: Int,
        pinsDevice: PinsBLEDevice? = null,
        operationType: PinsBLECommandOperatorType,
        commandType: PinsBLECommandType = PinsBLECommandType.paserSevice,
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // An explicitly passed device takes priority. The lookup below runs only when none is
        // given.
        var device = pinsDevice
        if (device == null) {
            // The lookup uses the shared communication type together with the requested operation
            // type. A null result ends the call with deviceNotConnect.
            device = getCurrentDevice(PinsBLE.shared.communicationType, operationType)
                ?: return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                    null,
                    PinsBLEConnectionError.deviceNotConnect
                )
        }
        // IPG devices use the update instruction layout, other devices the generic parser layout
        val instructionsInfo =
            if (device.deviceType.isIpg()) {
                // A null result means resetInsBody could not be turned into update instructions,
                // and the call stops with parserError.
                PinsBLEParserPackagingInstructionsUnit.commandInfoForIpgUpdateReforming(
                    resetInsBody,
                    model,
                    operationType
                )
                    ?: return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                        null,
                        PinsBLEProgramError.parserError
                    )
            } else {
                // Non-IPG devices use the generic parser-service layout with the same inputs and
                // the same parserError failure.
                PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(
                    resetInsBody,
                    model,
                    operationType
                )
                    ?: return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                        null,
                        PinsBLEProgramError.parserError
                    )
            }
        // Both layouts go through the same reformer, which binds the instructions to the resolved
        // device and commandType.
        val commands =
            PinsBLECommandReformer.reformCommandsForParserServer(
                instructionsInfo,
                device,
                commandType
            )

        // An empty list is reported here as parserError, while the send callers report their own
        // empty lists as commandSourceEmpty.
        if (commands.isEmpty()) return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
            null,
            PinsBLEProgramError.parserError
        )
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }

    /**
     * Executes a parser service instruction through the patient programmer
     * @param parameterString String
     * @param mIProportionListener IProportionListener?
     * @return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>
     */
    suspend fun PinsBLE.executeParserServerInstruction(
        parameterString: String,
        mIProportionListener: IProportionListener? = null,
    ): PinsBLEResult<PinsBLEResponseResult, PinsBLEError> {
        // Each step from building to decoding runs inside this block, so an unexpected exception
        // is turned into a failure result instead of reaching the caller.
        try {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "开始执行服务指令:$parameterString"
            )
            // The model argument is fixed at 0, and the instructions are built as pcCommand, even
            // though they are later sent and decoded as charge.
            val instructionInfo =
                PinsBLEParserPackagingInstructionsUnit.commandInfoForChargeLogCollection(
                    parameterString,
                    0,
                    PinsBLECommandOperatorType.pcCommand
                )
            // The patient programmer is the device the commands are built for and sent to.
            val charge = PinsBLE.shared.patientProgrammer

            // A missing instruction and a missing programmer are reported the same way, as
            // deviceNotConnect.
            if (instructionInfo == null || charge == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取设备信息出错：当前充电器未连接"
                )
                return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                    null,
                    PinsBLEConnectionError.deviceNotConnect
                )
            }

            // This builds the charge-log-specific command form for the programmer, not the
            // parser-server form used by commandsForIpgUpDateParameter.
            val commands = PinsBLECommandReformer.reformCommandsForChargeLogParserServe(
                instructionInfo, charge
            )

            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取设备信息指令失败-序列为空"
                )
                return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                    null,
                    PinsBLEProgramError.commandSourceEmpty
                )
            }

            // The command list is sent with the charge operator type over PPMBLE, and progress
            // goes to mIProportionListener.
            val operationResult =
                sendCommands(
                    commands, PinsBLECommandOperatorType.charge,
                    PatientProgrammerCommuType.PPMBLE,
                    mIProportionListener = mIProportionListener
                )

            // Holds each response's raw bytes in the order returned. These same bytes are later
            // decoded and also handed back to the caller.
            val responseList: MutableList<ByteArray> = mutableListOf()
            // Missing response data is checked before isSuccess, so a failed send without
            // responses returns responseError rather than the send's own error.
            if (operationResult.resultInfo == null || operationResult.resultInfo?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "sendParamResponse-返回数据为空"
                )
                return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                    null,
                    PinsBLEProgramError.responseError
                )
            }

            operationResult.resultInfo?.responseData?.let {
                // An empty response list is also treated as responseError, and this return leaves
                // the whole function.
                if (it.isEmpty()) {
                    return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                        null,
                        PinsBLEProgramError.responseError
                    )
                }
                it.forEach { item ->
                    responseList.add(item.responseData)
                }
            }

            // A failed send that still produced responses returns them. It carries any top-level
            // response (an empty list when that response is null) and the raw bytes, together with
            // the send's own error.
            if (!operationResult.isSuccess) {
                val result = PinsBLEResponseResult(listOfNotNull(operationResult.resultInfo?.response), responseList)
                val apiModel = PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                    result,
                    operationResult.error
                )
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "sendParamResponse-返回数据错误：${JsonTools.toString(apiModel.error)}"
                )
                return apiModel
            }

            // The collected bytes are decoded as a charge response.
            val response =
                PinsBLECommandResponseOpener.openBLEResponse(PinsBLECommandOperatorType.charge, responseList)
            // A null decoded response becomes an empty byte array, so a successful result always
            // holds exactly one response entry next to the raw list.
            val returnResult = PinsBLEResponseResult(listOf(response.response ?: ByteArray(0)), responseList)
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().success(returnResult)

        } catch (e: Exception) {
            // Cancellation is rethrown. Any other exception from building, sending or decoding is
            // logged and becomes unKnownError with no result attached.
            if (e is CancellationException) throw e
            // Only the exception message is logged, not the stack trace.
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "执行服务指令异常:${e.message}"
            )
            // The exception itself is dropped, so the caller sees only unKnownError and a null
            // result.
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.unKnownError
            )
        }
    }
}
