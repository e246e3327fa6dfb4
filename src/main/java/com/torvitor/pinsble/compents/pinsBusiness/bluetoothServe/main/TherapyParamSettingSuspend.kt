/*
 * Applies the therapy parameters in a PLSBasicParameterModel to the IPG on the PinsBLE instance
 * passed in, and reports back through an optional callback. The flow clears the command log, runs
 * ipgPrepare, checks ipgCommuicationObject, and then calls therapyParamSetting with the model and
 * communication type. Unlike the tele-period variant, it has no separate connection check before
 * ipgPrepare.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 对外暴露方法中调用, 然后将 CommunicationProtocol 实例分发到具体的设备执行
 */
suspend fun therapyParamSettingSuspend(communicationType: PatientProgrammerCommuType,pinsBLE: PinsBLE,completion: ((ipgInfo: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,model: PLSBasicParameterModel) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    // 收集指令日志, 需首先清空日志
    PinsBLELogUtils.share.clearLogs()

    // 准备条件
    val ipgPrepare = pinsBLE.ipgPrepare(isFirstTelemetry = false, communicationType = communicationType)
    // A failed prepare passes its own error through unchanged.
    if (!ipgPrepare.isSuccess) {
        completion?.invoke(null, null, ipgPrepare.error)
        PinsBLELogUtils.share.commandsLogOutput(message = "疗法参数设置", success = false)
        return
    }
    
    // A successful prepare without resultInfo is reported as deviceNotConnect.
    val prepareData = ipgPrepare.resultInfo ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(message = "疗法参数设置", success = false)
        return
    }

    if (pinsBLE.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "疗法参数设置失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput(message = "疗法参数设置", success = false)
        return
    }
    
    val invokeMethod = pinsBLE.ipgCommuicationObject!!.therapyParamSetting(params = model, communicationType = communicationType)

    // The result map and error are forwarded exactly as returned, with no check between them. The
    // callback therefore receives ipgInfo even when an error is present, and no closing log entry
    // is written on this path.
    completion?.invoke(prepareData.factory?.ipgInfo, invokeMethod.resultInfo, invokeMethod.error)
}
