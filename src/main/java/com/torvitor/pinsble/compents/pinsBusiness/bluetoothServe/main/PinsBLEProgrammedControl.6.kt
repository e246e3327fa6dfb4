package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// MARK: - public api

fun PinsBLE.handshakeResult(
        communicationType: PatientProgrammerCommuType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {

    // Launching on singleThreadDispatcher queues this command behind any other command started on
    // that dispatcher.
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            //手动握手
            handshakeResultBody(communicationType, this@handshakeResult, function)
        }
    }
}

fun PinsBLE.chargePos(
        position: Int,
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            chargePosBody(communicationType, this@chargePos, function, position)
        }
    }
}

fun PinsBLE.mriCtrl(
        on: Boolean,
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            mriCtrlBody(communicationType, this@mriCtrl, function, on)
        }
    }
}

/**
 * 异常事件
 */
fun PinsBLE.getExceptionEvent(
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        LogUtils.log("通信方式：communicationType：${communicationType}")

        // Logs are cleared first so the command log written below covers only this exception-event
        // request.
        PinsBLELogUtils.share.clearLogs()
        val result = ipgPrepare(this@getExceptionEvent, false, communicationType)
        if (!result.isSuccess) {
            // Callbacks always run on the main thread, and every failure path returns before the
            // device is queried.
            withContext(Dispatchers.Main) { onPrepareFailed(function, result) }
            PinsBLELogUtils.share.commandsLogOutput("异常事件", false)
            return@launch
        }
        val ipgInfo = result.resultInfo as IPGPrepareData?
        if (ipgInfo == null) {
            withContext(Dispatchers.Main) { onNoResultInfo(function) }
            return@launch
        }
        if (this@getExceptionEvent.ipgCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "异常事件失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            withContext(Dispatchers.Main) { onNotInit(function) }
            PinsBLELogUtils.share.commandsLogOutput("异常事件", false)
            return@launch
        }
        val ipg = this@getExceptionEvent.ipgCommuicationObject!!
        val result2 = ipg.getExceptionEvent(communicationType)
        withContext(Dispatchers.Main) { onExceptionEvent(result2, function, result) }
    }
}

private fun onExceptionEvent(
        result2: PinsBLEResult,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
        result: PinsBLEResult
) {
    val map2 = HashMap<String, Any>()
    // Only reached after prepare returned non-null resultInfo, so the map always carries
    // "ipgInfo", even when an error is reported.
    map2["ipgInfo"] = result.resultInfo!!
    var error: PinsBLEError? = null
    if (result2.isSuccess) {
        val exList = result2.resultInfo as List<String>?
        if (!exList.isNullOrEmpty()) {
            map2["data"] = exList
        } else {
            // A successful reply with a null or empty event list is reported as a format error,
            // and "data" is left out.
            error = PinsBLEError.CommandResultFormatIncorrect
        }
    } else {
        error = result2.error
    }

    var success = false
    // Success needs both a successful command and no format error.
    if (error == null && result2.isSuccess) {
        success = true
    }
    PinsBLELogUtils.share.commandsLogOutput("异常事件", success)
    // The callback gets null for the ipg argument when the prepare data is not a PinsBLEIpgInfo.
    // The "ipgInfo" entry is still filled.
    function?.invoke(result.resultInfo as? PinsBLEIpgInfo, map2, error)
}

private fun onPrepareFailed(
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
        result: PinsBLEResult
) {
    function?.invoke(null, null, result.error)
}

private fun onNoResultInfo(function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    // A successful prepare with no result info is reported as a serial number error.
    function?.invoke(null, null, PinsBLEError.IPGSerialNumberError)
}

private fun onNotInit(function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    function?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
}
