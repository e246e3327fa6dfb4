/*
 * Sends eventMonitoringPowerSpectrumSingleTrigger with eventId over the IPG communication object
 * and reports through the optional completion callback. It follows the same order as the echo
 * path: clear logs, run ipgPrepare, check the communication object, send, then choose the returned
 * values. Each exit path calls the callback before writing one "事件触发" log entry.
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
import com.torvitor.pinsble.utils.PinsBLEResult

internal suspend fun eventMonitoringPowerSpectrumSingleTriggerBody(
    communicationType: PatientProgrammerCommuType,
    pinsBle: PinsBLE,
    completion: ((
        PinsBLEIpgInfo?,
        Map<String, Any>?,
        PinsBLEError?,
    ) -> Unit)?,
    eventId: Int,
) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：$communicationType")
    // Unlike the echo path, false is always passed here, whatever the shared IPG's connection
    // history.
    val result: PinsBLEResult<IPGPrepareData, PinsBLEError> =
        pinsBle.ipgPrepare(false, communicationType)
    // 判断 ipgPrepare 结果
    if (result.isSuccess) {
        // 等待连接/准备成功
        if (result.resultInfo == null) {
            // A successful prepare without resultInfo counts as no device, so the trigger is never
            // sent.
            completion?.invoke(
                null,
                null,
                PinsBLEConnectionError.deviceNotConnect
            )
            PinsBLELogUtils.share.commandsLogOutput("事件触发", false)
            return
        }
    } else {
        // 等待连接/准备失败
        completion?.invoke(
            null,
            null,
            result.error
        )
        PinsBLELogUtils.share.commandsLogOutput("事件触发", false)
        return
    }


    // This guards the !! below. The failure is written to LogUtils rather than to the warning log
    // used by the echo path.
    if (pinsBle.ipgCommuicationObject == null) {
        val error: PinsBLEError = CommunicationProtocolError.IPGCommunicationProtocolNotInit
        // 打印错误日志
        val errorDescription = PinsBLEErrorDescription(error)
        LogUtils.log("事件触发失败:$errorDescription")
        completion?.invoke(
            null,
            null,
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )
        PinsBLELogUtils.share.commandsLogOutput("事件触发", false)
        return
    }
    val ipgInfoResult = pinsBle.ipgCommuicationObject!!.eventMonitoringPowerSpectrumSingleTrigger(eventId, communicationType)
    // 判断结果获取是否正常
    if (ipgInfoResult.error == null) {
        // The IPG info comes from the prepare result's factory; the trigger result only supplies
        // the map.
        completion?.invoke(
            result.resultInfo?.factory?.ipgInfo,
            ipgInfoResult.resultInfo as Map<String, Any>?,
            null
        )
        PinsBLELogUtils.share.commandsLogOutput("事件触发", true)

    } else {
        ipgInfoResult.error?.let {
            // 判断是否需求 刷新 ipg 信息
            if (checkNeedRefresh(it)) {
                completion?.invoke(
                    result.resultInfo?.factory?.ipgInfo,
                    ipgInfoResult.resultInfo as Map<String, Any>?,
                    ipgInfoResult.error
                )
            } else {
                completion?.invoke(null, null, ipgInfoResult.error)
            }
            PinsBLELogUtils.share.commandsLogOutput("事件触发", false)

        }
    }
}
