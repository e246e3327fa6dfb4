/*
 * Switches IPG stimulation on or off. Once ipgPrepare succeeds and both a prepared result and the
 * communication object are present, the on value is passed unchanged to stimulationOnoff. Each
 * exit calls the optional completion once and then commandsLogOutput once. The log label reads on
 * when on is 1 and off for any other value, and true is passed only on the success path.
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

suspend fun PinsBLE.stimulationOnoffCoroutine(
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    on: Int
) {
    
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()
    val prepareResult = ipgPrepare(
        isFirstTelemetry = false,
        communicationType = communicationType
    )
    
    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if(on == 1) "开" else "关"}】", false)
        return
    }
    
    val prepareInfo = prepareResult.resultInfo as IPGPrepareData? ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if(on == 1) "开" else "关"}】", false)
        return
    }
    
    // This check runs after preparation, so a missing protocol object is reported as
    // IPGCommunicationProtocolNotInit, with a warning that names the on or off action.
    if(ipgCommuicationObject == null){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "${if (on == 1) "开启" else "关闭"}刺激失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if(on == 1) "开" else "关"}】", false)
        return
    }
    
    val result = ipgCommuicationObject!!.stimulationOnoff(
        on = on,
        communicationType = communicationType
    )
    
    // On a refresh-worthy error the caller gets the prepared ipgInfo, resultInfo and the error.
    // Otherwise ipgInfo is null, but resultInfo is still forwarded along with the error.
    if (result.error != null) {
        val needRefresh = result.error?.let { checkNeedRefresh(error = it) }
        if (needRefresh == true) {
            val ipgInfo = prepareInfo.factory?.ipgInfo
            completion?.invoke(ipgInfo, result.resultInfo, result.error)
        } else {
            completion?.invoke(null, result.resultInfo, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if(on == 1) "开" else "关"}】", false)
        return
    } else {
        // factory may be null, so even the success path can hand the completion a null ipgInfo.
        val ipgInfo = prepareInfo.factory?.ipgInfo
        completion?.invoke(ipgInfo, result.resultInfo, null)
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if(on == 1) "开" else "关"}】", true)
    }
}
