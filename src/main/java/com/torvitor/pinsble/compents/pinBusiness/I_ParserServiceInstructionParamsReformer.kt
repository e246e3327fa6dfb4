/*
 * Builds outgoing instruction parameters. A top-level extension function assembles the
 * string-keyed map of command fields, and an interface declares per-command hooks that turn typed
 * params models into such a map inside PinsBLEResult. The extension fills language, user id,
 * device code and environment from defaults that are evaluated on each call, reading
 * PinsBLE.shared, getDeviceCode() and getEnv() at that moment. Every hook in the interface is a
 * suspend function whose default returns a failure with PinsBLEProgramError.notSupportStimulator,
 * so a hook returns success only once an implementing class overrides it. The hooks hold no state
 * and impose no call order.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 解析快捷服务 指令组装器
 */
fun I_ParserServiceInstructionParamsReformer.reformTelectrlInstructionMap (
    cmdType: String,
    model: Int,
    argsString: String? = "",
    extendArgs: String?,
    protocolType: Int,
    SN: Int,
    deviceCode: Int = getDeviceCode(),
    lang:String = PinsBLE.shared.language,
    UserId:String = PinsBLE.shared.bindDevice?.sn ?: "",
    env:String? = getEnv()
) : Map<String, Any> {

    // Each argument becomes one entry under its PinsBLEIPGResReformerKey raw value. mapOf infers
    // Map<String, Any?> because argsString, extendArgs and env are nullable, and the unchecked
    // cast keeps any null values in the map. For example, cmdType "A", model 1, extendArgs null,
    // protocolType 0 and SN 5 with no bound device give extendArgs null, argsString and userId
    // both an empty string, and lang, deviceCode and env read at call time. extendArgs has no
    // default but follows the defaulted argsString, so a caller that omits argsString must pass
    // the later arguments by name.
    return mapOf(
        PinsBLEIPGResReformerKey.cmdType.rawValue to cmdType,
        PinsBLEIPGResReformerKey.model.rawValue to model,
        PinsBLEIPGResReformerKey.lang.rawValue to lang,
        PinsBLEIPGResReformerKey.argsString.rawValue to argsString,
        PinsBLEIPGResReformerKey.protocolType.rawValue to protocolType,
        PinsBLEIPGResReformerKey.extendArgs.rawValue to extendArgs,
        PinsBLEIPGResReformerKey.SN.rawValue to SN,
        PinsBLEIPGResReformerKey.deviceCode.rawValue to deviceCode,
        PinsBLEIPGResReformerKey.env.rawValue to env,
        PinsBLEIPGResReformerKey.userId.rawValue to UserId
    ) as Map<String, Any>
}

/**
 * Each hook receives the params model for its command group. The model type and the suspend
 * modifier are part of the signature, so an override has to declare both exactly, or it will not
 * compile as an override.
 */
interface I_ParserServiceInstructionParamsReformer {

    /**
     * Takes the single-program model, which many hooks here share, including the exception, MRI,
     * position, clock and on-off hooks.
     */
    suspend fun anotherSchthyValueParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Takes the charge-pods-ext model, while chargePosParamsReformer below takes the
     * single-program model, so the two cannot share one override.
     */
    suspend fun chargePosExtParamsReformer(params: ParserServiceInstructionChargePodsExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun chargePosParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * clearExceptionEventParamsReformer and getExceptionEventParamsReformer take the same
     * single-program model but are separate hooks, and each keeps the failure default until it is
     * overridden on its own.
     */
    suspend fun clearExceptionEventParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Shares ParserServiceInstructionParamsBaseModel with the telemetry, self-diagnosis,
     * special-function, period-control and device-status hooks.
     */
    suspend fun echoParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getExceptionEventParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * getGroupParamsReformer, groupProgramParamsReformer, programGroupEvaluationParamsReformer and
     * waveformRecordReformer all take the group-program model.
     */
    suspend fun getGroupParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getOperationLogParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun getWordRecordParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun groupProgramParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgBlueSwitchParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * ipgFunctionSelfDiagnosisParamsReformer and ipgSelfDiagnosisParamsReformer are separate hooks
     * on the same base model, so overriding one leaves the other failing.
     */
    suspend fun ipgFunctionSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgSelfDiagnosisParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Reading programs uses the tele-ext model, the same one used by the telemetry-ext,
     * telemetry-plus, monitor-clear and monitor-index-read hooks.
     */
    suspend fun ipgSelfGetProgramsParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgSelfTelemetryExtParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun ipgSelfTelemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun loopOnoffParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * This has the same name as the response reformer's modifyProgramStatus but takes the on-off
     * params model, so a class implementing both interfaces holds two overloads told apart by
     * argument type.
     */
    suspend fun modifyProgramStatus(params: ParserServiceInstructionProgramOnOffParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * The monitor-data hooks use four different models: tele-ext for clear and index read, and
     * their own dedicated models for read commands, read, and index read commands.
     */
    suspend fun monitorDataClearParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    suspend fun monitorDataIndexReadParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Takes ParserServiceInstructionMonitorDataParamsModel, not the MonitorDataRead model used by
     * monitorDataReadParamsReformer just below, so overrides must keep the two apart.
     */
    suspend fun monitorDataReadCommandsParamsReformer(params: ParserServiceInstructionMonitorDataParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun monitorDataReadParamsReformer(params: ParserServiceInstructionMonitorDataReadParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun monitorIndexReadCommandsParamsReformer(params: ParserServiceInstructionMonitorIndexParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun mriCtrlParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * This is the only hook that takes the patient-info-set model.
     */
    suspend fun patientInfoSetParamsReformer(params: ParserServiceInstructionPatientInfoSetParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * positionAdaptReformer and positionCheckReformer have no Params in their names, so overrides
     * must use these exact names.
     */
    suspend fun positionAdaptReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun positionCheckReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programClockParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programDayCycleParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programGroupEvaluationParamsReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Shares the patient params model with switchFamilyModuleParamsReformer.
     */
    suspend fun programPatientBasicParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * This is the only hook that takes the program-save model.
     */
    suspend fun programSaveParamsReformer(params: ParserServiceInstructionProgramSaveParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * programSchthyParamsReformer and programSchthyTypeParamsReformer are separate hooks on the
     * same single-program model, and each fails until it is overridden itself.
     */
    suspend fun programSchthyParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun programSchthyTypeParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun specialFunctionParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Stimulation on-off uses the single-program model, whereas modifyProgramStatus takes the
     * dedicated on-off model.
     */
    suspend fun stimulationOnoffParamsReformer(params: ParserServiceInstructionSingleProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun switchFamilyModuleParamsReformer(params: ParserServiceInstructionProgramPatientParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun telePeroidCtrlParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun telemetryParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Telemetry-plus takes the tele-ext model, while telemetryParamsReformer above takes the base
     * model.
     */
    suspend fun telemetryPlusParamsReformer(params: ParserServiceInstructionTeleExtParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun updateDeviceStatusInfoParamsReformer(params: ParserServiceInstructionParamsBaseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Takes the group-program model, and its default is the same failure as every other hook, so
     * no waveform parameters are built until it is overridden.
     */
    suspend fun waveformRecordReformer(params: ParserServiceInstructionGroupProgramParamsModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

}
