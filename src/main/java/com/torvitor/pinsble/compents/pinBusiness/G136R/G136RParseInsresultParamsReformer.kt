/*
 * Converts parsed instruction results from a G136R-model device into the common result map built
 * by reformTelectrlInsresultMap, with one override for each instruction kind. Every supported
 * method runs the same guard chain: the data must be a non-empty List, the model must be non-null,
 * and the handshake result must be non-null and non-empty. Any failed guard logs a message and
 * returns a failure carrying paramCommandError. On success, the handshake is wrapped under the key
 * "Handshake" and serialised, the data list is serialised, and both are passed on with the
 * instruction type code, the model and a telemetry payload. The class holds no state, so the
 * methods are independent and can be called in any order.
 */
package com.torvitor.pinsble.compents.pinBusiness.G136R

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServicInsresultParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInsresultMap
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Stateless implementation of the parser reformer interface; all overrides return a fresh
 * PinsBLEResult and never throw for bad input.
 */
class G136RParseInsresultParamsReformer : I_ParserServiceInsresultParamsReformer {
    /**
     * Handles the extended telemetry instruction. It is the only method here that reads
     * params.telemetryResult, and it requires that field to be a non-empty List in addition to the
     * common guards.
     */
    override suspend fun telemetryPlusParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // The safe cast turns any non-List value into null. For example, data given as a Map or as
        // null both reach the next check as null and fail there, just like an empty list.
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // Read into a local so that smart casting lets the non-null model be passed on below.
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // The null and empty checks are split only so each logs its own case; both end in the same
        // paramCommandError failure.
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // Unlike the shared guards, this value is checked by type rather than by null. A null, a
        // Map or any other non-List falls past the if block to the failure at the end of the
        // method.
        val tmpTelemetry = params.telemetryResult
        if (tmpTelemetry is List<*>) {
            // An empty list is rejected here, so the success path always serialises at least one
            // telemetry element.
            if (tmpTelemetry.isEmpty()) {
                LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常 $tmpTelemetry")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError,
                )
            }
            // Despite its name, this holds the serialised handshake wrapped as {"Handshake": ...},
            // not the telemetry. A null result from JsonTools degrades to an empty string instead
            // of failing.
            val telemetryResult = JsonTools.toString(
                mapOf(
                    "Handshake" to handshakeResult
                )
            ) ?: ""
            // This is the actual telemetry JSON, passed in the telemetry slot of
            // reformTelectrlInsresultMap; the other methods without telemetry pass "[]" there.
            val telemetry: String = JsonTools.toString(tmpTelemetry) ?: ""
            val currentDataStr = JsonTools.toString(currentData) ?: ""

            // Argument order matters: instruction type code, data JSON, model, telemetry JSON,
            // handshake JSON, then the constant 1 that every method here passes.
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                reformTelectrlInsresultMap(
                    PinsBLEIPGInsType.TELEMETRYEXT.insresultCmdType(),
                    currentDataStr,
                    currentModel,
                    telemetry,
                    telemetryResult,
                    1
                )
            )
        }
        // Reached only when telemetryResult is not a List at all, so this log line does not
        // include the value.
        LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常")
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.paramCommandError,
        )
    }

    /**
     * Handles the communication instruction. It applies only the common guards and sends "[]" as
     * telemetry, so any telemetry fields in params are ignored.
     */
    override suspend fun commInstructionParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // Same handshake wrapping as in every other supported method; only the instruction type
        // passed below changes between these methods.
        val telemetryResult = JsonTools.toString(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        // An empty string is the fallback when serialisation returns null, whereas the patient,
        // save and status methods fall back to "[]".
        val currentDataStr = JsonTools.toString(currentData) ?: ""
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            reformTelectrlInsresultMap(
                PinsBLEIPGInsType.INS_COMM.insresultCmdType(),
                currentDataStr,
                currentModel,
                "[]",
                telemetryResult,
                1
            )
        )
    }

    /**
     * Handles the single-trigger event-monitoring instruction. Its body matches
     * commInstructionParamsReformer, except that it uses the Event_Trigger type code.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val telemetryResult = JsonTools.toString(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        val currentDataStr = JsonTools.toString(currentData) ?: ""
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            reformTelectrlInsresultMap(
                PinsBLEIPGInsType.Event_Trigger.insresultCmdType(),
                currentDataStr,
                currentModel,
                "[]",
                telemetryResult,
                1
            )
        )
    }

    /**
     * Handles the MRI control instruction. It uses the common guards, an empty telemetry "[]", and
     * the MRI_CTRL type code.
     */
    override suspend fun mriCtrlParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val telemetryResult = JsonTools.toString(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        val currentDataStr = JsonTools.toString(currentData) ?: ""
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            reformTelectrlInsresultMap(
                PinsBLEIPGInsType.MRI_CTRL.insresultCmdType(),
                currentDataStr,
                currentModel,
                "[]",
                telemetryResult,
                1
            )
        )
    }

    /**
     * Handles basic patient parameter programming. It follows the common path but falls back to
     * "[]" when the data list cannot be serialised.
     */
    override suspend fun programPatientBasicParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val telemetryResult = JsonTools.toString(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        // Here a null from serialisation becomes "[]", so downstream code still receives a JSON
        // array string for this instruction type.
        val currentDataStr = JsonTools.toString(currentData) ?: "[]"
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            reformTelectrlInsresultMap(
                PinsBLEIPGInsType.PATIENT_PROM.insresultCmdType(),
                currentDataStr,
                currentModel,
                "[]",
                telemetryResult,
                1
            )
        )
    }

    /**
     * Handles parameter save. Besides the common guards, it requires parserServiceTeleproData to
     * be present and non-empty. A null value falls through to the failure at the end, rather than
     * being replaced with "[]".
     */
    override suspend fun programSaveParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // Unlike telemetryPlusParamsReformer, this checks parserServiceTeleproData for null
        // instead of checking params.telemetryResult by type.
        val telemetryData = params.parserServiceTeleproData
        if (telemetryData != null) {
            // An empty telemetry payload is rejected here with its value logged, so the success
            // path never serialises an empty payload.
            if (telemetryData.isEmpty()) {
                LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常 $telemetryData")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError,
                )
            }
            val telemetryResult = JsonTools.toString(
                mapOf(
                    "Handshake" to handshakeResult
                )
            ) ?: ""
            // The serialised telemetry fills the telemetry slot, and the data JSON falls back to
            // "[]" as in the patient-programming method.
            val telemetry: String = JsonTools.toString(telemetryData) ?: ""
            val currentDataStr = JsonTools.toString(currentData) ?: "[]"
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                reformTelectrlInsresultMap(
                    PinsBLEIPGInsType.PARAM_SAVE.insresultCmdType(),
                    currentDataStr,
                    currentModel,
                    telemetry,
                    telemetryResult,
                    1
                )
            )
        }
        // Reached only when parserServiceTeleproData is null.
        LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常")
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.paramCommandError,
        )
    }

    /**
     * Handles the device status info update with the same structure as programSaveParamsReformer:
     * common guards, a required non-empty parserServiceTeleproData, and the DEVICE_STATUS_INFO
     * type code.
     */
    override suspend fun updateDevcieStatusInfoParamsReformer(
        params: ParserServicInsresultParamsModel
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val currentData = params.data as? List<*>
        if (currentData.isNullOrEmpty()) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val currentModel = params.model
        if (currentModel == null) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        val handshakeResult = params.handshakeResult
        if (handshakeResult == null) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        if (handshakeResult.isEmpty()) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.paramCommandError,
            )
        }
        // A null value here skips the block and ends in the failure below, so a status update
        // without telemetry data never succeeds.
        val telemetryData = params.parserServiceTeleproData
        if (telemetryData != null) {
            if (telemetryData.isEmpty()) {
                LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 遥测数据异常 $telemetryData")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.paramCommandError,
                )
            }
            val telemetryResult = JsonTools.toString(
                mapOf(
                    "Handshake" to handshakeResult
                )
            ) ?: ""
            // The telemetry and data JSON use the same fallbacks as the save method: an empty
            // string for telemetry and "[]" for data.
            val telemetry: String = JsonTools.toString(telemetryData) ?: ""
            val currentDataStr = JsonTools.toString(currentData) ?: "[]"
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                reformTelectrlInsresultMap(
                    PinsBLEIPGInsType.DEVICE_STATUS_INFO.insresultCmdType(),
                    currentDataStr,
                    currentModel,
                    telemetry,
                    telemetryResult,
                    1
                )
            )
        }
        // Failure for the null parserServiceTeleproData case; it is logged without the value.
        LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 遥测数据异常")
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.paramCommandError,
        )
    }

    /**
     * Plain telemetry is not handled for this model. It returns notSupportStimulator for any input
     * and runs none of the validation used by the other methods.
     */
    override suspend fun telemetryParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.notSupportStimulator,
        )
    }
}
