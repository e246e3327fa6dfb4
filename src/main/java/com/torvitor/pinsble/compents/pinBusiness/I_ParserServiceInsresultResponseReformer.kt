/*
 * Declares the hooks that post-process parsed instruction results into a string-keyed map wrapped
 * in PinsBLEResult. Every method is a suspend function with a default body, so an implementer
 * overrides only the commands it handles. Each default except reformTelemetryData returns a
 * failure carrying PinsBLEProgramError.notSupportStimulator. reformTelemetryData instead succeeds
 * with the map it was given. Callers therefore get notSupportStimulator for any command the
 * implementing class leaves alone, and nothing here holds state or needs the methods called in any
 * order.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 解析快捷服务 指令响应数据再加工器
 */
interface I_ParserServiceInsresultResponseReformer {
    // - Telemetry 相关
    suspend fun reformTelemetryData(data: Map<String, Any?>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The cast to Map<String, Any> is unchecked because generic types are erased, so it never
        // fails here and any null values in data reach the caller unchanged; an empty map comes
        // back as an empty success.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(data as Map<String, Any>);
    }
    // - Common 相关
    suspend fun modifyProgramStatus(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // A class that also implements I_ParserServiceInstructionParamsReformer gets a second
        // modifyProgramStatus taking ParserServiceInstructionProgramOnOffParamsModel; the two are
        // overloads chosen by argument type, so an override must name the matching parameter type.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - Comm 相关
    suspend fun commInstructionResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Like the defaults below, this one ignores params and logs nothing, so a command that is
        // not overridden fails silently apart from the error value.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - ChargePodsExt 相关
    suspend fun chargePodsExtResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - Group 相关
    suspend fun getGroupResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - IPGBlueSwitch 相关
    suspend fun ipgBlueSwitchResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - OperationLog 相关
    suspend fun getOperationLogResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - ExceptionEvent 相关
    suspend fun getExceptionEventResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - EventMonitoringPowerSpectrumSingleTrigger 相关
    suspend fun eventMonitoringPowerSpectrumSingleTriggerResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - ClearExceptionEvent 相关
    suspend fun clearExceptionEventResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - MRICtrl 相关
    suspend fun mriCtrlResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - PatientTelemetry 相关
    suspend fun patientTelemetryReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Patient telemetry has its own hook and does not fall back to telemetryResponseReformer
        // or reformTelemetryData; it fails unless it is overridden itself.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - MonitorDataRead 相关
    suspend fun monitorDataReadResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - IPGSelfDiagnosis 相关
    suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - updateDevcieStatusInfo 相关
    suspend fun updateDevcieStatusInfoResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // An implementation must reuse this name and parameter type exactly; a differing signature
        // declares a new method rather than replacing this default, and callers through the
        // interface still get the failure.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - Program 相关
    suspend fun programPatientBasicResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - Save 相关
    suspend fun programSaveResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - TelemetryPlus 相关
    suspend fun telemetryPlusResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    // - Telemetry 相关
    suspend fun telemetryResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Unlike reformTelemetryData, which takes a raw map and succeeds by default, this
        // model-based telemetry hook fails unless overridden.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
    /// 再定义其他类型值，同时返回错误值
    suspend fun reformAnotherSchthyValue(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Overriding is the only way this hook yields a success, because the default never
        // inspects params.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator);
    }
}
