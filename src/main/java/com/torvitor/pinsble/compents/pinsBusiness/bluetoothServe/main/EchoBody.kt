/*
 * Sends the echo command over the IPG communication object and reports the outcome through the
 * optional completion callback. It prepares the link with ipgPrepare, checks that a communication
 * object exists, sends echo, then chooses which values to return from the two results. Logs are
 * cleared first, and every exit path calls the callback and then writes one commandsLogOutput
 * entry.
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

internal suspend fun echoBody(
    communicationType: PatientProgrammerCommuType,
    thisEcho: PinsBLE,
    completion: ((
        PinsBLEIpgInfo?,
        Map<String, Any>?,
        PinsBLEError?,
    ) -> Unit)?,
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()
    // 是否已连接过ipg，未连接过时重新连接
    val result: PinsBLEResult<IPGPrepareData, PinsBLEError> =
        if (PinsBLE.shared.bluetoothIpg == null || PinsBLE.shared.bluetoothIpg?.hasBeenConnected == false) {
            // The flag comes from the singleton PinsBLE.shared, not from thisEcho. If there is no
            // bluetoothIpg, or its hasBeenConnected is false, true is passed. If the IPG was
            // connected before, false is passed.
            thisEcho.ipgPrepare(true, communicationType)
        } else {
            thisEcho.ipgPrepare(false, communicationType)
        }
    // 判断 ipgPrepare 结果
    if (result.isSuccess) {
        // 等待连接/准备成功
        if (result.resultInfo == null) {
            // A successful prepare with no resultInfo still counts as not connected, so the caller
            // gets deviceNotConnect and echo is never sent.
            completion?.invoke(
                null,
                null,
                PinsBLEConnectionError.deviceNotConnect
            )
            PinsBLELogUtils.share.commandsLogOutput("获取数据转发指令失败", false)
            return
        }
    } else {
        // 等待连接/准备失败
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("获取数据转发指令失败", false)
        return
    }
    // This runs only after prepare succeeds. Without this guard, the !! below would throw instead
    // of reporting IPGCommunicationProtocolNotInit.
    if (thisEcho.ipgCommuicationObject == null) {
        val error: PinsBLEError = CommunicationProtocolError.IPGCommunicationProtocolNotInit
        // 打印错误日志
        val errorDescription = PinsBLEErrorDescription(error)
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取数据转发指令失败:$errorDescription")
        completion?.invoke(
            null,
            null,
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )
        PinsBLELogUtils.share.commandsLogOutput("获取数据转发指令失败", false)
        return
    }
    // 发送数据转发指令
    val ipgInfoResult = thisEcho.ipgCommuicationObject!!.echo( communicationType)
    // 判断结果获取是否正常
    if (ipgInfoResult.error == null) {
        // On success, the IPG info comes from the prepare step's factory, not from the echo
        // result. The echo result only supplies the map.
        completion?.invoke(
            result.resultInfo?.factory?.ipgInfo,
            ipgInfoResult.resultInfo as Map<String, Any>?,
            null
        )
        PinsBLELogUtils.share.commandsLogOutput("获取数据转发指令成功", true)
    } else {
        ipgInfoResult.error?.let {
            // 判断是否需求 刷新 ipg 信息
            if (checkNeedRefresh(it)) {
                // If checkNeedRefresh accepts the error, the caller gets the prepared IPG info and
                // any map from echo along with the error. Otherwise only the error is passed.
                completion?.invoke(
                    result.resultInfo?.factory?.ipgInfo,
                    ipgInfoResult.resultInfo as Map<String, Any>?,
                    ipgInfoResult.error
                )
            } else {
                completion?.invoke(null, null, ipgInfoResult.error)
            }
            PinsBLELogUtils.share.commandsLogOutput("获取数据转发指令失败", false)
        }
    }
}
