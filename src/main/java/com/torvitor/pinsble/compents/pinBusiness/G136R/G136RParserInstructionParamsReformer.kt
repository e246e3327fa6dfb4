/*
 * Builds the request maps for G136R telemetry and telecontrol instructions from the typed
 * parameter models, and wraps each one in a PinsBLEResult. Nearly every override first checks that
 * the handshake result has at least handshakeResultMinCount entries, then calls
 * reformTelectrlInstructionMap with a command type, params.model, an argsString, an extendArgs
 * JSON string, params.protocolType and params.sn. extendArgs always carries the handshake under
 * "Handshake", plus any fields that belong to that command. Rejected input gives
 * paramCommandError. chargePosParamsReformer and programDayCycleParamsReformer always return
 * notSupportStimulator. The only shared state is the constant minimum.
 */
package com.torvitor.pinsble.compents.pinBusiness.G136R

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionGroupProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionParamsBaseModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramPatientParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionProgramSaveParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionSingleProgramParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInstructionTeleExtParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInstructionMap
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 *@Description: G136R device
 */
class G136RParserInstructionParamsReformer: I_ParserServiceInstructionParamsReformer {

    /**
     * 握手数组结果最小字节数
     */
    private val handshakeResultMinCount = 15
    // 遥测数据获取
    override suspend fun telemetryParamsReformer(
        params: ParserServiceInstructionParamsBaseModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Fifteen is the lower bound, so a handshake of 14 entries fails with paramCommandError
        // and one of 15 or more passes. The same check guards every method here except
        // telemetryPlusParamsReformer and the two unsupported commands.
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Telemetry takes no arguments, so argsString is the literal "[]". When JsonTools.toString
        // yields null, extendArgs falls back to an empty string and the call still goes ahead
        // instead of failing.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.TELEMETRY.instructionCmdType(),
            params.model,
            argsString = "[]",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        // The map from reformTelectrlInstructionMap is returned as success without further checks.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 遥测数据读取 - extend
    override suspend fun telemetryPlusParamsReformer(
        params: ParserServiceInstructionTeleExtParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // This method does not check the handshake length at all; a handshake of any size passes.
        // Only an empty telemetryResult string is rejected.
        if(params.telemetryResult.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The earlier telemetry reply is passed on as argsString exactly as received, without
        // being serialized again. The handshake still goes into extendArgs.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.TELEMETRYEXT.instructionCmdType(),
            params.model,
            argsString = params.telemetryResult,
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)
    }

    // 充电位置调整(机体位置调整)
    override suspend fun chargePosParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // This instruction is refused for this device before any parameter is checked, so callers
        // always get notSupportStimulator.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    // 上传分组数据
    override suspend fun groupProgramParamsReformer(
        params: ParserServiceInstructionGroupProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // parserServiceTeleproData is serialized whole into argsString. extendArgs adds GroupId,
        // Data and OpType, and OpType is taken from operatorType. A null serialization becomes an
        // empty string.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PROM_GROUP.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
                "GroupId" to params.groupId,
                "Data" to params.data,
                "OpType" to params.operatorType
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)
    }

    // MRI模式设置
    override suspend fun mriCtrlParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The raw data value goes inside a nested object, so argsString has the shape
        // {"mri_mode":{"origin":data}}. For data 1 that gives {"mri_mode":{"origin":1}}.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.MRI_CTRL.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(mapOf(
                "mri_mode" to mapOf(
                    "origin" to params.data
                )
            )) ?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)
    }

    // 编程时钟
    override suspend fun programClockParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The clock payload is parserServiceTeleproData serialized as it is; only the handshake
        // goes into extendArgs.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PROM_CLOCK.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn

        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 患者控制组:基础
    override suspend fun programPatientBasicParamsReformer(
        params: ParserServiceInstructionProgramPatientParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Only negative data is rejected here, and after the handshake check. For example, -1
        // fails with paramCommandError while 0 is accepted.
        if(params.data < 0) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The safe cast turns a payload that is not a map into paramCommandError instead of an
        // exception. Because of generic erasure, only the Map type is checked at runtime, not the
        // key and value types.
        val teleproData = (params.parserServiceTeleproData as? Map<String, Any>)
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)

        // extendArgs takes OpType from promsType and also carries GroupId, ProgramID, ProgramIdx
        // and the already checked Data, alongside the handshake.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PATIENT_PROM.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(teleproData)?: "",
            extendArgs = JsonTools.toString(mapOf(
                "Handshake" to params.handshakeResult,
                 "OpType" to params.promsType,
                 "GroupId" to params.groupId,
                 "ProgramID" to params.programId,
                 "ProgramIdx" to params.programIdx,
                 "Data" to params.data
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)
    }

    // 保存编程
    override suspend fun programSaveParamsReformer(
        params: ParserServiceInstructionProgramSaveParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Saving sends the payload whole. extendArgs carries GroupId, and OpType comes from
        // promsType. Unlike the patient command, no further field is checked here.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PARAM_SAVE.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            extendArgs = JsonTools.toString(mapOf(
                "Handshake" to params.handshakeResult,
                 "GroupId" to params.groupId,
                 "OpType" to params.promsType,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 程控制组:日历
    override suspend fun programSchthyParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // Same safe cast as in the patient command: a payload that is not a map fails with
        // paramCommandError.
        val teleproData = (params.parserServiceTeleproData as? Map<String, Any>)
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)

        // toMutableMap works on a new copy, so the caller's map is left unchanged. If
        // schthy_status already holds a map, that map is copied and only its origin is replaced.
        // Otherwise the entry becomes a new map that holds only origin. Example:
        // {"schthy_status":{"origin":0,"k":5}} with data 2 becomes
        // {"schthy_status":{"origin":2,"k":5}}.
        val schthyData = teleproData.toMutableMap().let {
            it["schthy_status"] = ((it["schthy_status"] as? MutableMap<String, Any>)
                ?.toMutableMap() ?: mutableMapOf())
                .apply {
                    put("origin", params.data)
                }
            // let returns the edited copy, so schthyData is the whole payload with schthy_status
            // updated, not just the nested map.
            it
        }

        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PROM_SCHY.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(schthyData)?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 程控制组:日周期
    override suspend fun programDayCycleParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Day cycles are not supported on this device, so the result is always
        // notSupportStimulator, whatever the input.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    // 刺激开关
    override suspend fun stimulationOnoffParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // An empty payload is refused after the handshake check. Unlike the calendar command, a
        // payload with no stim_onoff key is still accepted, because that key gets created below.
        if(params.parserServiceTeleproData.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        val teleproData = params.parserServiceTeleproData.toMutableMap()
            .let {
                // This works like the calendar edit. An existing stim_onoff map is copied and its
                // origin is set to data; if the key is missing or not a map, it is replaced by
                // {"origin":data}. All other top-level keys pass through unchanged.
                it["stim_onoff"] = ((it["stim_onoff"] as? MutableMap<String, Any>)
                    ?.toMutableMap() ?: mutableMapOf())
                    .apply {
                        put("origin", params.data)
                    }
                it
            }

        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.STIM_ONOFF.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(teleproData)?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 更新器械状态信息
    override suspend fun updateDeviceStatusInfoParamsReformer(
        params: ParserServiceInstructionParamsBaseModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // A status request has no arguments, so argsString is "[]" and only the handshake goes
        // into extendArgs.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.DEVICE_STATUS_INFO.instructionCmdType(),
            params.model,
            argsString = "[]",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)
    }

    // 单次触发脑电功率
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(
        params: ParserServiceInstructionSingleProgramParamsModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The single trigger sends no arguments. params.data becomes EventId inside extendArgs,
        // next to the handshake.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.Event_Trigger.instructionCmdType(),
            params.model,
            argsString = "[]",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
                 "EventId" to params.data
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

    // 分组刺激评估
    override suspend fun programGroupEvaluationParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(params.handshakeResult.size < handshakeResultMinCount) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The JSON has the same shape as groupProgramParamsReformer: the payload in argsString and
        // GroupId, OpType (from operatorType) and Data in extendArgs. Only the command type
        // differs, PROM_SCORE instead of PROM_GROUP.
        val paramsMap = reformTelectrlInstructionMap(
            PinsBLEIPGInsType.PROM_SCORE.instructionCmdType(),
            params.model,
            argsString = JsonTools.toString(params.parserServiceTeleproData) ?: "",
            extendArgs = JsonTools.toString(mapOf(
                 "Handshake" to params.handshakeResult,
                 "GroupId" to params.groupId,
                 "OpType" to params.operatorType,
                 "Data" to params.data
            )) ?: "",
            params.protocolType,
            params.sn
        )

        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .success(paramsMap)

    }

}
