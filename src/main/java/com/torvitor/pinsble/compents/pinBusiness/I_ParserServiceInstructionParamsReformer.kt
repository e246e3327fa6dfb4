package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey

/**
 * 解析快捷服务 指令组装器
 */
fun I_ParserServiceInstructionParamsReformer.reformTelectrlInstructionMap (
    cmdType: String,
    model: Int,
    argsString: String = "",
    extendArgs: String?,
    protocolType: Int,
    SN: Int,
    deviceCode: Int = getDeviceCode(),
    lang:String = PinsBLE.shared.language,
    UserId:String = PinsBLE.shared.bindDevice?.sn ?: "",
    env:String? = getEnv()
) : Map<String, Any?> {

    // Default arguments are evaluated on each call, so lang, deviceCode and env reflect the state
    // at call time. UserId is the bound device's sn, or empty when none is bound. extendArgs and
    // env may be null, hence the Any? values.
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
    )
}
