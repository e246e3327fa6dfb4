/*
 * Runs one special-function command against the IPG as a suspend extension on PinsBLE. It prepares
 * the link with ipgPrepare, checks that a prepared result and a communication object both exist,
 * and then calls specialFunction on that object. Every outcome is reported once through the
 * optional completion callback. Exactly one commandsLogOutput call follows, whose flag is true
 * only on success.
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

suspend fun PinsBLE.specialFunctionProgrammingCoroutine(
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    LogUtils.log("通信方式：communicationType：$communicationType")
    // Clearing happens first, before any step of this command writes to the log.
    PinsBLELogUtils.share.clearLogs()
    val prepareResult = this.ipgPrepare(
        isFirstTelemetry = false,
        communicationType = communicationType
    )
    
    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("特殊功能编程", false)
        return
    }
    
    // A successful prepare that yields no IPGPrepareData is reported as deviceNotConnect.
    // prepareInfo is kept only so factory?.ipgInfo can be read after the command.
    val prepareInfo = prepareResult.resultInfo as IPGPrepareData? ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("特殊功能编程", false)
        return
    }
    
    if(this.ipgCommuicationObject == null){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "特殊功能编程失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("特殊功能编程", false)
        return
    }
    
    val result = this.ipgCommuicationObject!!.specialFunction(
        communicationType = communicationType
    )
    
    // When checkNeedRefresh approves the error, the caller still receives the prepared ipgInfo and
    // any resultInfo together with the error. Otherwise both are null and only the error is passed
    // on.
    if (result.error != null) {
        val needRefresh = result.error?.let { checkNeedRefresh(error = it) }
        if (needRefresh == true) {
            val ipgInfo = prepareInfo.factory?.ipgInfo
            completion?.invoke(ipgInfo, result.resultInfo, result.error)
        } else {
            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("特殊功能编程", false)
        return
    } else {
        val ipgInfo = prepareInfo.factory?.ipgInfo
        completion?.invoke(ipgInfo, result.resultInfo, null)
        PinsBLELogUtils.share.commandsLogOutput("特殊功能编程", true)
    }
}
