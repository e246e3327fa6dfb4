/*
 * Converts parsed instruction parameter models into the request map for one instruction type,
 * returned wrapped in a PinsBLEResult. Each method first checks that its required input is present
 * and returns paramCommandError if it is not. It then builds a "Handshake" JSON extension and
 * passes the command type, model, serial number and argument string to
 * reformTelectrlInstructionMap. Device model G1010R uses a different path: its byte metaData is
 * wrapped as a one-element JSON list. Other models pass the pre-serialized telemetryResult string
 * through unchanged. The class holds no state except a constant threshold, so calls may come in
 * any order.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionMonitorDataReadParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionParamsBaseModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionTeleExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInstructionMap
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Every override returns failure(paramCommandError) on missing input, so callers get a typed error
 * and no exception for those checks.
 */
class RemoteParserInstructionParamsReformer : I_ParserServiceInstructionParamsReformer {

    /**
     * Handshake payloads with fewer elements than this are rejected by the telemetry and both
     * diagnosis reformers. With 14 elements the call fails; with 15 it proceeds.
     */
    private val handshakeResultMinCount = 15

    /**
     * Requires both a long enough handshake and non-empty metaData, checked in that order. The
     * handshake check therefore decides the result when both inputs are bad.
     */
    override suspend fun ipgSelfTelemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.handshakeResult.count() < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        if (params.metaData.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        // Serialized into extendArgs as a JSON object with a single "Handshake" key.
        val handshake = mapOf(
            "Handshake" to params.handshakeResult
        )
        // Protocol type is fixed to 1 here instead of taken from params. For example, three bytes
        // of metaData become the JSON of a list that holds one byte array.
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            argsString =  JsonTools.toString(listOf(params.metaData)) ?: JsonTools.toString(listOf(ByteArray(0))),
            extendArgs = JsonTools.toString(handshake) ?: "",
            protocolType = 1,
            SN = params.sn
        )
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Unlike the plain telemetry reformer, this one does not check handshake length. It only
     * requires telemetryResult, which is forwarded as the argument string unchanged, along with
     * the caller's protocolType.
     */
    override suspend fun ipgSelfTelemetryExtParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.telemetryResult.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        val handshake = mapOf(
            "Handshake" to params.handshakeResult
        )
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRYEXT.instructionCmdType(),
            model = params.model,
            argsString = params.telemetryResult,
            extendArgs = JsonTools.toString(handshake) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Combines this call's metaData with the byte arrays already held in telemetryResult into one
     * argument list for the program-read instruction.
     */
    override suspend fun ipgSelfGetProgramsParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 拼接数据 - metaData 与 telemetryResult 中解析出的遥测数据合并
        if (params.telemetryResult.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        val telemetryResult = params.telemetryResult
        val handshake = mapOf(
            "Handshake" to params.handshakeResult
        )
        // metaData is added first, so its position in the list marks it as the newest chunk. The
        // earlier chunks follow in their stored order.
        val containerResult = ArrayList<ByteArray>()
        // telemetryResult must be a JSON array of byte arrays. If it decodes to two arrays,
        // containerResult ends with three entries: metaData, then those two.
        val container: Array<ByteArray> = JsonTools.fromJson(telemetryResult, Array<ByteArray>::class.java)
        // 简单的叠加数组 - 无数据去解析
        containerResult.add(params.metaData)
        containerResult.addAll(container)
        // As in the telemetry reformer, protocol type is fixed to 1 and an empty-list fallback is
        // used if serialization fails.
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.GET_PROGRAMS.instructionCmdType(),
            model = params.model,
            argsString =  JsonTools.toString(containerResult) ?: JsonTools.toString(listOf(ByteArray(0))),
            extendArgs = JsonTools.toString(handshake) ?: "",
            protocolType = 1,
            SN = params.sn
        )
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Needs only a long enough handshake; metaData is not read. It builds a TELEMETRY command with
     * an empty argument string and passes an extra positional value of 3.
     */
    override suspend fun ipgSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.handshakeResult.count() < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        val handshake = mapOf(
            "Handshake" to params.handshakeResult
        )
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            argsString = "",
            extendArgs = JsonTools.toString(handshake),
            protocolType = params.protocolType,
            SN = params.sn,
            3)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Same checks and command as the self-diagnosis reformer, but no extra positional argument is
     * passed. The handshake key comes from PinsBLEIPGResReformerKey.handshake.rawValue, not the
     * literal string.
     */
    override suspend fun ipgFunctionSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.handshakeResult.count() < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        val handshake = mapOf(
            PinsBLEIPGResReformerKey.handshake.rawValue to params.handshakeResult
        )
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            model = params.model,
            argsString = "",
            extendArgs = JsonTools.toString(handshake),
            protocolType = params.protocolType,
            SN = params.sn)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * The branch is chosen by model. G1010R needs byte metaData, while other models need a
     * non-empty telemetryResult string. Whichever input the chosen branch does not use is ignored.
     */
    override suspend fun monitorDataIndexReadParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The enum's raw value is converted to Int so that it can be compared with the integer
        // model field.
        if (params.model == PinsBLEDeviceType.G1010R.rawValue.toInt()) {
            if (params.metaData.isEmpty()) {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError)
            }
            val handshake = mapOf(
                "Handshake" to params.handshakeResult
            )
            val reformedParams = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.MONITOR_INDEX_READ.instructionCmdType(),
                model = params.model,
                argsString = JsonTools.toString(listOf(params.metaData)) ?: "",
                extendArgs = JsonTools.toString(handshake) ?: "",
                protocolType = params.protocolType,
                SN = params.sn)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
        }
        // For models other than G1010R, isNullOrEmpty rejects both a missing and an empty
        // telemetry string.
        if (params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        // This builds the extension JSON by concatenation, as {"Handshake":<JSON of
        // handshakeResult>}, using JsonTools.toJson instead of serializing a map.
        val handshake = "{\"Handshake\":" + JsonTools.toJson(params.handshakeResult) + "}"
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_INDEX_READ.instructionCmdType(),
            model = params.model,
            argsString = params.telemetryResult,
            extendArgs = handshake,
            protocolType = params.protocolType,
            SN = params.sn)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Index-read output feeds this call. G1010R embeds it next to the handshake under "Data2D".
     * Other models send it alone as the extension.
     */
    override suspend fun monitorDataReadParamsReformer(params: ParserServiceInstructionMonitorDataReadParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.model == PinsBLEDeviceType.G1010R.rawValue.toInt()) {
            if (params.metaData.isEmpty()) {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError)
            }
            // Both entries go into one JSON object, so the extension carries the handshake and the
            // earlier index-read result together.
            val handshake = mapOf(
                "Handshake" to params.handshakeResult,
                "Data2D" to params.indexReadResult
            )
            val reformedParams = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ.instructionCmdType(),
                model = params.model,
                argsString = JsonTools.toString(listOf(params.metaData)) ?: "",
                extendArgs = JsonTools.toString(handshake) ?: "",
                protocolType = params.protocolType,
                SN = params.sn)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
        }
        // 验证数据完整性
        if (params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        // For models other than G1010R, the extension is only the serialized indexReadResult. No
        // handshake is included, even though the variable has that name.
        val handshake = JsonTools.toString(params.indexReadResult)
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ.instructionCmdType(),
            model = params.model,
            argsString = params.telemetryResult,
            extendArgs = handshake,
            protocolType = params.protocolType,
            SN = params.sn)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Same model split as the index read. In the branch for models other than G1010R, extendArgs
     * is an empty string, so no handshake is sent with the clear command.
     */
    override suspend fun monitorDataClearParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.model == PinsBLEDeviceType.G1010R.rawValue.toInt()) {
            if (params.metaData.isEmpty()) {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError)
            }
            val handshake = mapOf(
                "Handshake" to params.handshakeResult
            )
            val reformedParams = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.MONITOR_DATA_CLEAR.instructionCmdType(),
                model = params.model,
                argsString = JsonTools.toString(listOf(params.metaData)) ?: "",
                extendArgs = JsonTools.toString(handshake) ?: "",
                protocolType = params.protocolType,
                SN = params.sn
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
        }
        if (params.telemetryResult.isNullOrEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        // telemetryResult is forwarded unchanged as the argument string once it is known to be
        // non-empty.
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_CLEAR.instructionCmdType(),
            model = params.model,
            argsString = params.telemetryResult,
            extendArgs = "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Only G1010R is accepted. Any other model fails with paramCommandError even when metaData is
     * present, as does G1010R with empty metaData.
     */
    override suspend fun getWordRecordParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Because of short-circuit evaluation, metaData is checked only when the model is G1010R.
        if (params.model != PinsBLEDeviceType.G1010R.rawValue.toInt() || params.metaData.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError)
        }
        val handshake = mapOf(
            "Handshake" to params.handshakeResult
        )
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.GET_WORD_RECORD.instructionCmdType(),
            model = params.model,
            argsString = JsonTools.toString(listOf(params.metaData)) ?: "",
            extendArgs = JsonTools.toString(handshake) ?: "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

    /**
     * Never fails for models other than G1010R. Only G1010R with empty metaData returns
     * paramCommandError.
     */
    override suspend fun telePeroidCtrlParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if (params.model == PinsBLEDeviceType.G1010R.rawValue.toInt()) {
            if (params.metaData.isEmpty()) {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError)
            }
            val handshake = mapOf(
                "Handshake" to params.handshakeResult
            )
            val reformedParams = reformTelectrlInstructionMap(
                cmdType = PinsBLEIPGInsType.TELE_PEROID_CTRL.instructionCmdType(),
                model = params.model,
                argsString = JsonTools.toString(listOf(params.metaData)) ?: "",
                extendArgs = JsonTools.toString(handshake) ?: "",
                protocolType = params.protocolType,
                SN = params.sn
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
        }
        // 非 G1010R 设备时，不携带数据
        val reformedParams = reformTelectrlInstructionMap(
            cmdType = PinsBLEIPGInsType.TELE_PEROID_CTRL.instructionCmdType(),
            model = params.model,
            argsString = "",
            extendArgs = "",
            protocolType = params.protocolType,
            SN = params.sn
        )
        // For models other than G1010R, the request goes out with empty arguments and an empty
        // extension, and both metaData and handshakeResult are ignored.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformedParams)
    }

}
