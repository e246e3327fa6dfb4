/*
 * Declares hooks that each take a ParserServicInsresultParamsModel and return a map result, all
 * failing with notSupportStimulator unless overridden. Top-level helpers build the key/value
 * request map for the parser service. They fill the language, bound device serial, environment
 * name and device code from shared PinsBLE state at each call, so the map reflects that state when
 * it is built.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isProductionEnvironment
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isTestEnvironment
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey

/*
 *
 *
 * 事件回调的参数转换器
 *
 */
interface I_ParserServiceInsresultParamsReformer: I_ParserServiceNextInstructionReformer {
    /**
     * Has the same name as I_IPGCommunication.anotherSchthyValue but a different parameter type. A
     * class implementing both interfaces gets two overloads, each failing by default.
     */
    suspend fun anotherSchthyValue(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun chargePodsExtParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    suspend fun clearExceptionEventParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * Like every hook in this interface, the default ignores params and returns the
     * notSupportStimulator failure without touching the model.
     */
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
     * Overloads I_IPGCommunication.modifyProgramStatus by parameter type. Overriding one does not
     * override the other.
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
    /**
     * telemetryParamsReformer and telemetryPlusParamsReformer have separate defaults, so each must
     * be overridden on its own.
     */
    suspend fun telemetryParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * This is a separate default from telemetryParamsReformer, so an implementation supporting
     * both telemetry forms overrides both.
     */
    suspend fun telemetryPlusParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    /**
     * This is the last hook, and like the others it must be overridden for any real result.
     */
    suspend fun updateDevcieStatusInfoParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}

/**
 * Declared as an extension on the supertype I_ParserServiceNextInstructionReformer, so any
 * implementer of this interface can call it. The defaults for deviceCode, lang, env and UserId are
 * evaluated at each call. UserId falls back to an empty string when PinsBLE.shared.bindDevice is
 * null, and sn defaults to 0.
 */
fun I_ParserServiceNextInstructionReformer.reformTelectrlInsresultMap(cmdType: String,
                                                                      resultString: String?,
                                                                      model: Int,
                                                                      argsString: String = "",
                                                                      extendArgs: String?,
                                                                      protocolType: Int,
                                                                      sn: Int = 0,
                                                                      deviceCode: Int = getDeviceCode(),
                                                                      lang: String = PinsBLE.shared.language,
                                                                      env: String? = getEnv(),
                                                                      UserId: String = PinsBLE.shared.bindDevice?.sn ?: ""): Map<String, Any> {
    // Builds eleven entries keyed by the rawValue of each PinsBLEIPGResReformerKey. The cast only
    // changes the static type, so a null resultString, extendArgs or env stays in the map as a
    // null value.
    return mapOf(
        PinsBLEIPGResReformerKey.cmdType.rawValue to cmdType,
        PinsBLEIPGResReformerKey.model.rawValue to model,
        PinsBLEIPGResReformerKey.lang.rawValue to lang,
        PinsBLEIPGResReformerKey.protocolType.rawValue to protocolType,
        PinsBLEIPGResReformerKey.SN.rawValue to sn,
        PinsBLEIPGResReformerKey.resultString.rawValue to resultString,
        PinsBLEIPGResReformerKey.argsString.rawValue to argsString,
        PinsBLEIPGResReformerKey.extendArgs.rawValue to extendArgs,
        PinsBLEIPGResReformerKey.deviceCode.rawValue to deviceCode,
        PinsBLEIPGResReformerKey.env.rawValue to env,
        PinsBLEIPGResReformerKey.userId.rawValue to UserId
    ) as Map<String, Any>
}

fun getEnv(): String {
    // Production is tested first, so if both checks were true the result would be "prod". The
    // "dev" value is returned only when neither check is true.
    return if (isProductionEnvironment()) {
        "prod"
    } else if (isTestEnvironment()) {
        "test"
    } else {
        "dev"
    }
}

// Device code reported for the current app type: s507 -> 3, joinpins/s503 -> 2, any other -> 4
fun getDeviceCode(): Int {
    // PinsBLE.shared.appType is read at every call, so the code follows whatever app type is
    // current. For example, joinpins and s503 both yield 2.
    return when (PinsBLE.shared.appType) {
        PinsBLEAppType.s507 -> 3
        PinsBLEAppType.joinpins -> 2
        PinsBLEAppType.s503 -> 2
        else -> 4
    }
}

/** The environment name the parser service is told, as getEnv() gives it. */
@get:JvmName("envValue")
val env: String
    get() = getEnv()
