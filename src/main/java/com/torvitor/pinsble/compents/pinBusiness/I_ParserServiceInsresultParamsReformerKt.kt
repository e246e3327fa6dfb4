@file:JvmName("I_ParserServiceInsresultParamsReformerKt")

package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isProductionEnvironment
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.isTestEnvironment
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey

/**
 * Builds the request map for one command result. The defaults for deviceCode, lang, env and UserId
 * read PinsBLE.shared and the environment checks at call time, so they reflect the current app
 * type, language and bound device. UserId becomes an empty string when no device is bound.
 * resultString and extendArgs may stay null.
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
    // Every key is always present in the map, even when its value is null.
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

/**
 * Production is checked before test, so if both report true the result is "prod". If neither does,
 * the result is "dev".
 */
fun getEnv(): String {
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
