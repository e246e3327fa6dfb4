/*
 * Turns the raw results of device commands into the map form that the rest of the BLE layer
 * consumes, using one parser entry point for each kind of command. Nearly every override follows
 * the same path. It reads `params.data` as a list of maps and checks the model, the handshake, the
 * protocol type and sometimes more fields in a fixed order, stopping at the first missing one with
 * a logged warning and `paramCommandError`. It then serialises the pieces to JSON strings and
 * hands them to `reformTelectrlInsresultMap` under a command-type label, wrapping the returned map
 * in a success result. Three overrides reject every input as unsupported, and the self-diagnosis
 * override returns raw bytes without calling the shared reformer.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServicInsresultParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInsresultMap
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Holds no fields, so each call depends only on the `params` passed in, and one instance can serve
 * any number of calls. Every method returns a `PinsBLEResult` and never throws for missing input.
 * Each gap becomes a failure carrying either `paramCommandError` or `notSupportStimulator`.
 */
class S505ParseInsresultParamsReformer: I_ParserServiceInsresultParamsReformer {
    /**
     * Validates the telemetry reply and reformats it under the label "Telemetry". The reformer
     * gets an empty `argsString` and an `extendArgs` JSON object whose only key is "Handshake". No
     * extra program data is needed, unlike the save and schedule paths further down.
     */
    override suspend fun telemetryParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Runs before any validation, so the complete input is logged even when the method then
        // rejects it. None of the other validating methods logs its input up front.
        PinsLogger.logDebug("遥测数据解析telemetryParamsReformer:${JsonTools.toString(params)}")
            // A safe cast: a null `data` or a non-list `data` becomes null and is rejected just
            // below. Generic element types are erased at runtime, so only the outer `List` is
            // checked here. Elements of another shape pass this line unchanged.
            val infos = params.data as? List<Map<String, Any>>

            // One check covers three cases: `data` absent, `data` not a list, and a list with zero
            // entries. All three give `paramCommandError`, and the warning is written with
            // `USE_SUMMARY`.
            if (infos.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测数据解析-设备型号: ${params.model} 返回数据异常，返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError
                )
            }
            // Copying into a local `val` lets the compiler smart-cast `model` to non-null once the
            // null branch has returned. That is what allows it to be passed to
            // `reformTelectrlInsresultMap` as a non-null argument.
            val model = params.model
            if (model == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测数据解析-设备型号: ${params.model} 返回数据异常，当前model==null", summaryState = SummaryState.USE_SUMMARY)

                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError
                )
            }

            // Null and empty handshakes are rejected in two separate steps. The emptiness test
            // further down can only run on a non-null local, which is why the null check must come
            // first.
            val handshakeResult = params.handshakeResult
            if (handshakeResult == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测数据解析-设备型号: ${params.model}, 返回数据异常,握手数据为空", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError
                )
            }

            // In this method the protocol type is checked before the handshake's emptiness. When
            // both are missing, the protocolType warning is the one that gets logged. Either way
            // the caller receives the same `paramCommandError`.
            val protocolType = params.protocolType
            if (protocolType == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测数据解析-设备型号: ${params.model} ,protocolType:为null", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError
                )
            }

            // Runs only after `protocolType` is known to be non-null. From here on every required
            // input is present. A serialisation that yields null is replaced by an empty string
            // before the call below.
            if (handshakeResult.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥遥测数据解析-设备型号: ${params.model} 握手数据handshakeResult.isEmpty()", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError
                )
            }

            //遥测参数处理
            val reformerResult = reformTelectrlInsresultMap(
                cmdType = "Telemetry",
                resultString = JsonTools.toString(infos) ?: "",
                model = model,
                argsString = "",
                extendArgs = JsonTools.toString(mapOf("Handshake" to handshakeResult))
                    ?: "",
                protocolType = protocolType
            )


            // Wraps whatever map the reformer produced without inspecting it. An empty or partial
            // map from the reformer still reaches the caller as a success.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * This reformer does not support the telemetry-plus command. It logs the input for diagnosis
     * and then always fails with `notSupportStimulator`. The content of `params` never affects the
     * outcome.
     */
    override suspend fun telemetryPlusParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        PinsLogger.logDebug("患者遥测数据解析telemetryPlusParamsReformer:${JsonTools.toString(params)}")
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Follows the same checks, in the same order, as `telemetryParamsReformer`, and builds the
     * same handshake-only `extendArgs` with an empty `argsString`. The differences are the label
     * "PatientTelemetry" and the absence of the up-front debug log of the input.
     */
    override suspend fun patientTelemetryReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        // Rejects a missing `data`, a non-list `data` and an empty list alike, logging with
        // `USE_SUMMARY` before returning `paramCommandError`.
        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者遥测数据解析-设备型号: ${params.model} 返回数据异常，返回数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError
            )
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者遥测数据解析-设备型号: ${params.model} 返回数据异常，当前model==null", summaryState = SummaryState.USE_SUMMARY)

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError
            )
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者遥测数据解析-设备型号: ${params.model}, 返回数据异常,握手数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError
            )
        }

        val protocolType = params.protocolType
        // As in the telemetry path, `protocolType` is validated before handshake emptiness. When
        // both are missing, this message wins.
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者遥测据解析-设备型号: ${params.model} ,protocolType:为null", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError
            )
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者遥测测数据解析-设备型号: ${params.model} 握手数据handshakeResult.isEmpty()", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError
            )
        }

        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = "PatientTelemetry",
            resultString = JsonTools.toString(infos) ?: "",
            model = model,
            argsString = "",
            extendArgs = JsonTools.toString(mapOf("Handshake" to handshakeResult))
                ?: "",
            protocolType = protocolType
        )

        // Returns the reformer's map unchanged under the success branch.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Parses the reply to the parameter save and restore command. It requires more input than the
     * telemetry paths: `groupId` must be present, and `parserServiceTeleproData` must be present
     * and non-empty. That data is passed as `argsString`, and a seven-key handshake map is passed
     * as `extendArgs`. These log calls pass no `summaryState`, unlike the telemetry paths above.
     */
    override suspend fun programSaveParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        // Here handshake emptiness is checked straight after its null check and before
        // `protocolType`. This is the reverse of the telemetry methods' order, so the logged
        // message differs when several inputs are missing at once.
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} " + ",传参错误protocolType:为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // `groupId` is mandatory and ends up as the "GroupID" value of the handshake map.
        // `operatorType`, by contrast, falls back to 0 when absent.
        val groupId = params.groupId
        if (groupId == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} " + ",传参错误，groupId为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }


        // The telemetry and program data is the argument payload for this command. Without it the
        // method rejects the call rather than sending an empty argument string.
        val parserServiceTeleproData = params.parserServiceTeleproData
        if (parserServiceTeleproData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 遥测数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Rejects data that is present but empty. The warning includes the empty value's string
        // form to help tell it apart from the null case.
        if (parserServiceTeleproData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "恢复医生设置数据解析" + "-设备型号: ${params.model} 遥测数据异常" + " $parserServiceTeleproData"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        // A missing operator type becomes 0. Example: with `groupId` 2 and `operatorType` null,
        // the map below holds GroupID 2 and OperatorType 0, the given Handshake, and 0 for
        // EventID, UseProgram, TestAmp and PulseModeChange. That map is what gets serialised as
        // `extendArgs`.
        val operatorType = params.operatorType ?: 0




        //握手数据
        val reformhshint = mapOf(
            "GroupID" to groupId,
            "EventID" to 0,
            "UseProgram" to 0,
            "OperatorType" to operatorType,
            "Handshake" to handshakeResult,
            "TestAmp" to 0,
            "PulseModeChange" to 0
        )

        // `resultString` and `extendArgs` are passed as `JsonTools.toString` returns them, with no
        // empty-string fallback. Only `argsString` falls back to "" when serialising the telemetry
        // data yields null.
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = "ParamSaveAndRecovery",
            resultString = JsonTools.toString(infos),
            model = model,
            argsString = JsonTools.toString(parserServiceTeleproData)?:"",
            extendArgs = JsonTools.toString(reformhshint),
            protocolType = protocolType
        )

        // Returns the map produced under the "ParamSaveAndRecovery" label, unchanged.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)

    }

    /**
     * Parses the reply to patient basic-parameter programming under the label "PatientProgram".
     * Unlike the save path, `parserServiceTeleproData` is optional: it is serialised as it stands,
     * and "" is used when serialisation yields null. Only the data, model, handshake and protocol
     * type are required.
     */
    override suspend fun programPatientBasicParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val infos = params.data as? List<Map<String, Any>>

        // Rejects a missing `data`, a non-list `data` and an empty list alike, before the model is
        // even read.
        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "基本参数编程数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)


        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "基本参数编程数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "基本参数编程数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "基本参数编程数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "基本参数编程数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        // This method is the only one that falls back to "[]" for the result list rather than "".
        // When serialisation of `infos` yields null, the reformer still receives a JSON array
        // literal.
        val insResultruninfo = JsonTools.toString(infos) ?: "[]"
        // No null or empty check precedes this line. Whatever `JsonTools` produces for an absent
        // value, or "" when it yields null, becomes the argument payload.
        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = "PatientProgram",
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )
        // Returns the map produced under the "PatientProgram" label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)

    }

    /**
     * Parses the reply to a program start or stop request under the label "CommInstruction". It
     * builds the same seven-key handshake map as the save path, but GroupID is fixed at 0 and
     * neither `groupId` nor the telemetry data is required.
     */
    override suspend fun modifyProgramStatus(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "program启停数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "program启停数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "program启停数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // An empty handshake is rejected before `protocolType` is looked at, in the same order as
        // the save path.
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "program启停数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "program启停数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Absent operator type becomes 0, the only value in the handshake map taken from the input
        // apart from the handshake itself. Example: `operatorType` 1 gives OperatorType 1 with
        // GroupID, EventID, UseProgram, TestAmp and PulseModeChange all 0.
        val operatorType = params.operatorType ?: 0


        //握手数据
        val reformhshint = mapOf(
            "GroupID" to 0,
            "EventID" to 0,
            "UseProgram" to 0,
            "OperatorType" to operatorType,
            "Handshake" to handshakeResult,
            "TestAmp" to 0,
            "PulseModeChange" to 0
        )


        // `argsString` serialises `parserServiceTeleproData` as it stands, with "" as the null
        // fallback. Because that data is never validated here, a missing value does not stop the
        // call.
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = "CommInstruction",
            resultString = JsonTools.toString(infos),
            model = model,
            argsString = JsonTools.toString(params.parserServiceTeleproData)?:"",
            extendArgs = JsonTools.toString(reformhshint),
            protocolType = protocolType
        )

        // Returns the map produced under the "CommInstruction" label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)

    }

    /**
     * Always fails with `notSupportStimulator`. It neither reads nor logs `params`.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Always fails with `notSupportStimulator`, ignoring `params` and writing no log.
     */
    override suspend fun updateDevcieStatusInfoParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * A generic path whose command label is not fixed. It comes from
     * `params.cmdType.insresultCmdType()`, so the same validation and packing serves whatever
     * command type the caller sets. Its checks run in this order: null handshake, then protocol
     * type, then empty handshake.
     */
    override suspend fun commInstructionParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "InsCommon数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "InsCommon数据解析数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "InsCommon数据解析数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "InsCommon数据解析解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "InsCommon数据解析数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        // The operator type is read from the `extendData` entry "operatorType", not from
        // `params.operatorType` as the other methods do. The `as? Int` cast yields 0 for a missing
        // key, a null map, or a number stored as another type such as a Long. The resulting
        // `extendArgs` object has exactly two keys, "Handshake" and "OperatorType".
        val operatorType = params.extendData?.get("operatorType") as? Int ?: 0
        //握手数据
        val handshake =
            JsonTools.toString(mapOf("Handshake" to handshakeResult, "OperatorType" to operatorType))
                ?: ""
        // Serialised result list, with "" when serialisation yields null.
        val insResultruninfo = JsonTools.toString(infos) ?: ""

        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""

        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = params.cmdType.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )
        // Returns the map produced under the caller-derived label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Parses the reply to the MRI-mode command under the label "MRICtrl". It requires the same
     * four inputs as the other simple paths, but sends the fixed argument string "[]" and ignores
     * `parserServiceTeleproData` entirely.
     */
    override suspend fun mriCtrlParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "MRI模式数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "MRI模式数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "MRI模式数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "MRI模式数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "MRI模式数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        // Serialised result list, with "" when serialisation yields null. The argument payload
        // below is the literal "[]" whatever the input holds.
        val insResultruninfo = JsonTools.toString(infos) ?: ""

        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = "MRICtrl",
            resultString = insResultruninfo,
            model = model,
            argsString = "[]",
            extendArgs = handshake,
            protocolType = protocolType
        )
        // Returns the map produced under the "MRICtrl" label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)

    }

    /**
     * Parses the reply to a position check. Its label comes from
     * `PinsBLEIPGInsType.POSITION_CHECK.insresultCmdType()`, not from a string literal.
     * `parserServiceTeleproData` is optional and goes through as the argument payload, or "" when
     * serialisation yields null.
     */
    override suspend fun positionCheckReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "姿态检测数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "姿态检测数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "姿态检测数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "姿态检测数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "姿态检测数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""
        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.POSITION_CHECK.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )
        // Returns the map produced under the position-check label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)

    }

    /**
     * Follows the same path as the MRI method, with a handshake-only `extendArgs` and a fixed "[]"
     * argument string. The label here comes from
     * `PinsBLEIPGInsType.CHARGE_POS_EXT.insresultCmdType()`.
     */
    override suspend fun chargePodsExtParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "ChargePodsExt数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "ChargePodsExt数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "ChargePodsExt数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "ChargePodsExt数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "ChargePodsExt数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.CHARGE_POS_EXT.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = "[]",
            extendArgs = handshake,
            protocolType = protocolType
        )

        // Returns the map produced under the charge-position label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Handles the reply to the stimulator's Bluetooth switch and enable command. The label comes
     * from `PinsBLEIPGInsType.OPEN_BLE.insresultCmdType()`, and `parserServiceTeleproData` is
     * ignored in favour of a fixed "[]" argument string.
     */
    override suspend fun ipgBlueSwitchReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>
        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "刺激器蓝牙开关与使能数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "刺激器蓝牙开关与使能数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "刺激器蓝牙开关与使能数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "刺激器蓝牙开关与使能数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "刺激器蓝牙开关与使能数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }


        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.OPEN_BLE.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = "[]",
            extendArgs = handshake,
            protocolType = protocolType
        )

        // Returns the map produced under the `OPEN_BLE` label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Parses the reply to the exception-event read. Its label comes from `GET_EXCEPTION_LOG`, and
     * any `parserServiceTeleproData` is passed through unvalidated as the argument payload.
     */
    override suspend fun getExceptionEventParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取异常事件数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取异常事件数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取异常事件数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取异常事件数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取异常事件数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""
        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.GET_EXCEPTION_LOG.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )

        // Returns the map produced under the `GET_EXCEPTION_LOG` label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Packs its input the same way as the exception-event read, differing only in its
     * `CLEAR_EXCEPTION_LOG` label. The optional telemetry data again becomes `argsString`.
     */
    override suspend fun clearExceptionEventParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "清除异常事件数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "清除异常事件数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "清除异常事件数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "清除异常事件数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "清除异常事件数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }


        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""
        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )

        // Returns the map produced under the `CLEAR_EXCEPTION_LOG` label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * Parses the reply to the operation-log read under the `GET_OPERATION_LOG` label. Validation
     * and packing match the exception-event methods: four required inputs and optional telemetry
     * data as arguments.
     */
    override suspend fun getOperationLogParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)

        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志数据解析" + "-设备型号: ${params.model} " + ",protocolType:为null"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        //握手数据
        val handshake = JsonTools.toString(mapOf("Handshake" to handshakeResult)) ?: ""
        val insResultruninfo = JsonTools.toString(infos) ?: ""
        val insResultpulseSetting = JsonTools.toString(params.parserServiceTeleproData) ?: ""


        //遥测参数处理
        val reformerResult = reformTelectrlInsresultMap(
            cmdType = PinsBLEIPGInsType.GET_OPERATION_LOG.insresultCmdType(),
            resultString = insResultruninfo,
            model = model,
            argsString = insResultpulseSetting,
            extendArgs = handshake,
            protocolType = protocolType
        )

        // Returns the map produced under the `GET_OPERATION_LOG` label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformerResult)
    }

    /**
     * The strictest path in the class, used for the "GetSchSetting" label. On top of the four
     * common inputs it requires non-empty `parserServiceTeleproData` and an Int "SchLogType" in
     * `extendData`. It then builds the seven-key handshake map plus a "SchLogType" entry.
     */
    override suspend fun anotherSchthyValue(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val infos = params.data as? List<Map<String, Any>>

        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val protocolType = params.protocolType
        if (protocolType == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} " + ",传参错误protocolType:为null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val parserServiceTeleproData = params.parserServiceTeleproData
        if (parserServiceTeleproData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 遥测数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Rejects telemetry data that is present but empty, logging its string form alongside the
        // warning.
        if (parserServiceTeleproData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 遥测数据异常" + " $parserServiceTeleproData"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // A missing operator type becomes 0 in the handshake map. The other fixed keys, GroupID,
        // EventID, UseProgram, TestAmp and PulseModeChange, are always 0 on this path.
        val mOperatorType = params.operatorType ?: 0

        // Missing `extendData`, a missing key, or a value that is not an `Int` (a Long, say) all
        // collapse to the value -1. Example: {"SchLogType": 2} yields 2, while {"SchLogType": 2L}
        // yields -1.
        val mSchLogType = params.extendData?.get("SchLogType") as? Int ?: -1

        // -1 doubles as the "absent" value, so an explicit -1 in `extendData` is rejected just
        // like a missing entry. Any other Int, including 0 and negative values, is accepted and
        // copied into the handshake map.
        if(mSchLogType == -1){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "另一组定时刺激器详情数据解析" + "-设备型号: ${params.model} 遥测数据异常" +  ",缺少参数mSchLogType"
            )

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }



        //握手数据
        val handshakeReformer = mutableMapOf(
            "GroupID" to 0,
            "EventID" to 0,
            "UseProgram" to 0,
            "OperatorType" to mOperatorType,
            "Handshake" to handshakeResult,
            "TestAmp" to 0,
            "PulseModeChange" to 0,
            "SchLogType" to mSchLogType
        )


        //遥测参数处理
        val telectrlReformer = reformTelectrlInsresultMap(
            cmdType = "GetSchSetting",
            resultString = JsonTools.toString(infos),
            model = model,
            argsString = JsonTools.toString(parserServiceTeleproData) ?: "",
            extendArgs = JsonTools.toString(handshakeReformer),
            protocolType = protocolType
        )

        // Returns the map produced under the "GetSchSetting" label.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(telectrlReformer)
    }

    /**
     * Unlike every other method here, this one expects `data` to be a `ByteArray` rather than a
     * list of maps. It never calls `reformTelectrlInsresultMap` and does not require
     * `protocolType`. Its warnings go through `LogUtils.log` rather than `PinsBLELogUtils`.
     */
    override suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // A null or non-`ByteArray` `data` becomes an empty array. Both cases then fall into the
        // same emptiness rejection as a genuinely empty payload.
        val data = params.data as? ByteArray ?: byteArrayOf()

        if (data.isEmpty()) {
            LogUtils.log(
                "遥测数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val model = params.model
        if (model == null) {
            LogUtils.log(
                "遥测数据解析" + "-设备型号: ${params.model} 返回数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log(
                "遥测数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Model, handshake presence and handshake emptiness are still checked, even though none of
        // them appears in the returned map.
        if (handshakeResult.isEmpty()) {
            LogUtils.log(
                "遥测数据解析" + "-设备型号: ${params.model} 握手数据异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The bytes are returned unparsed under "rawdata", together with the constant entries
        // "lang" and "DeviceCode". Those two values stay the same whatever model or handshake was
        // supplied.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(mapOf("rawdata" to data,
            "lang" to "zh", "DeviceCode" to 4
        ))
    }
}
