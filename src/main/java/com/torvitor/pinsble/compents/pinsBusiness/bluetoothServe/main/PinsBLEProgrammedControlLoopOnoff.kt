/*
 * Sends a closed-loop on/off command to the implant over the given communication channel and
 * reports the outcome through the optional completion callback. The steps run in a fixed order:
 * clear the command log, prepare the connection with ipgPrepare, require the protocol object, then
 * call loopOnoff. Each exit path calls completion at most once and then writes one command-log
 * entry, with the success flag true only when loopOnoff returns no error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 配置闭环开关
 * @param on 1：开启闭环 其他：关闭闭环
 */
internal  suspend fun loopOnoffBody(communicationType: PatientProgrammerCommuType, thisLoopOnoff: PinsBLE, completion:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?, on: Int) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    // The log is cleared before the connection is prepared, so the entry written at exit covers
    // only this command.
    PinsBLELogUtils.share.clearLogs()
    val result = thisLoopOnoff.ipgPrepare(false, communicationType)
    if (!result.isSuccess) {
        completion?.let { it(null, null, result.error) }
        PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", false)
        return
    }
    // A prepare that reports success but carries no result info is still reported to the caller as
    // device not connected.
    val data = result.resultInfo ?: run {
        completion?.let { it(null, null, PinsBLEConnectionError.deviceNotConnect) }
        PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", false)
        return
    }
    // The protocol object is checked only after prepare has succeeded; when it is null, a warning
    // naming the requested direction is logged and the caller gets the protocol-not-initialised
    // error.
    if (thisLoopOnoff.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = if (on == 1) "开启闭环失败:${
                PinsBLEErrorDescription(
                    CommunicationProtocolError.IPGCommunicationProtocolNotInit as PinsBLEError
                )
            }" else "关闭闭环失败:${
                PinsBLEErrorDescription(
                    CommunicationProtocolError.IPGCommunicationProtocolNotInit as PinsBLEError
                )
            }"
        )
        completion?.let { it(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit) }
        PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", false)
        return
    }
    // The on value is passed through unchanged, while every log label tests only on == 1, so on =
    // 0 and on = 2 are both logged as 关.
    val loopResult = thisLoopOnoff.ipgCommuicationObject!!.loopOnoff(on, communicationType)
    if (loopResult.error != null) {
        // 失败
        if (checkNeedRefresh(loopResult.error!!)){
            completion?.let {
                it(
                    data.factory?.ipgInfo,
                    loopResult.resultInfo as Map<String, Any>?,
                    loopResult.error
                )
            }
            PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", false)
        }else{
            completion?.let { it(null, loopResult.resultInfo as Map<String, Any>?, loopResult.error) }
            PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", false)
        }
    } else {
        // 成功
        completion?.let {
            // 闭环开关成功回调
            it(
                data.factory?.ipgInfo, loopResult.resultInfo as Map<String, Any>?, null
            )
        }
        PinsBLELogUtils.share.commandsLogOutput("闭环开关【${if (on == 1) "开" else "关"}】", true)
    }
}
