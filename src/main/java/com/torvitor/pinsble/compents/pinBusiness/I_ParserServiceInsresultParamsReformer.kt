package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/*
 *
 *
 * 事件回调的参数转换器
 *
 */
interface I_ParserServiceInsresultParamsReformer: I_ParserServiceNextInstructionReformer {
    /**
     * Every method in this interface ignores params and by default returns a failure carrying
     * notSupportStimulator. An implementation therefore overrides only the commands its stimulator
     * handles. The failure is returned as a value, not thrown, so a missing override shows up in
     * the result the caller inspects rather than as an exception.
     */
    suspend fun anotherSchthyValue(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * On success an override returns a Map<String, Any> with non-null values. This differs from
     * the Map<String, Any?> built by reformTelectrlInsresultMap.
     */
    suspend fun chargePodsExtParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun clearExceptionEventParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun commInstructionParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getExceptionEventParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getGroupParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getOperationLogParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgBlueSwitchReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Like anotherSchthyValue, modifyProgramStatus has no Reformer suffix, but it has the same
     * signature and the same not-supported default as the others.
     */
    suspend fun modifyProgramStatus(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun monitorDataReadParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun mriCtrlParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun patientTelemetryReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun positionCheckReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programPatientBasicParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programSaveParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun telemetryParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun telemetryPlusParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun updateDevcieStatusInfoParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}
