/*
 * Sends the tele-period control command to the connected IPG and reports the outcome through an
 * optional callback, as a suspending extension on PinsBLE. The command log is cleared first, then
 * three guards run in order: a connected device must exist, ipgPrepare must succeed with a result,
 * and ipgCommuicationObject must be set. Every failed guard invokes completion with null data and
 * an error, then returns. When all guards pass, telePeroidCtrl runs and its response or error goes
 * to completion, followed by a closing log entry.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

suspend fun PinsBLE.telePeroidCtrlSuspend(communicationType: PatientProgrammerCommuType,completion:((ipgInfo: PinsBLEIpgInfo?, response: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    // 收集指令日志, 需首先清空日志
    PinsBLELogUtils.share.clearLogs()
    
    // 若未连接, 不发送指令直接返回
    val connectInfos = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
    // A missing device and a device whose hasBeenConnected is false are both reported as
    // deviceNotConnect, with only a warning logged.
    if (connectInfos == null || !connectInfos.hasBeenConnected) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "当前设备未连接, 不需要去发送指令")
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        return
    }

    // 准备条件
    val ipgPrepare = ipgPrepare(isFirstTelemetry = false, communicationType = communicationType)
    if (!ipgPrepare.isSuccess) {
        completion?.invoke(null, null, ipgPrepare.error)
        PinsBLELogUtils.share.commandsLogOutput(message = "结束程控", success = false)
        return
    }
    // A successful prepare that carries no resultInfo is still reported to the caller as
    // deviceNotConnect.
    val prepareData = ipgPrepare.resultInfo ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(message = "结束程控", success = false)
        return
    }

    if (ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "结束程控指令失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput(message = "结束程控", success = false)
        return
    }
    
    val invokeMethod = ipgCommuicationObject!!.telePeroidCtrl(communicationType)

    // An error takes precedence: any resultInfo returned alongside it is ignored, and ipgInfo is
    // not passed back.
    if (invokeMethod.error !== null) {
        completion?.invoke(null, null, invokeMethod.error)
        PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
    } else{
        // A success without a response gives the callback a null list rather than an empty one.
        if(invokeMethod.resultInfo?.response == null){
            completion?.invoke(prepareData.factory?.ipgInfo,null,null)
        }else{
            // The single response is wrapped as a one-element list, so callers always receive at
            // most one entry.
            completion?.invoke(prepareData.factory?.ipgInfo, listOf(invokeMethod.resultInfo?.response!!),null)
        }
        PinsBLELogUtils.share.commandsLogOutput("结束程控", true)
    }
}
