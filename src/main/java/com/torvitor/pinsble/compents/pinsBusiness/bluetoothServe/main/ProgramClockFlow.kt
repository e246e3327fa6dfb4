/*
 * Sets the implant's clock to currentDate. It clears the shared command log, prepares the link
 * with ble.ipgPrepare, and sends programClock through ble.ipgCommuicationObject. Each failed step
 * reports through completion and writes a failed "时钟同步" entry. Only a sync with no error writes a
 * successful entry.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import java.util.Date

/**
 *
 *describe ：统一封装的系统时钟校准的工作流程
 */
internal suspend fun programClockFlow(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion:((ipgInfo :PinsBLEIpgInfo?,resultInfo :Map<String,Any>?,error: PinsBLEError?) -> Unit)?,
    currentDate: Date
) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType："+communicationType)
    //1.执行通讯准备工作 （准备参数配置）
    val prepareResult = ble.ipgPrepare(false, communicationType = communicationType)
    // A failed prepare ends the flow here. The caller receives only prepareResult.error, and
    // programClock is never called.
    if (!prepareResult.isSuccess) {
        completion?.invoke(null,null,prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("时钟同步",false)
        return
    }
    val prepareData = prepareResult.resultInfo
    // A successful prepare with no resultInfo is reported as deviceNotConnect, because there is no
    // device data to return.
    if (prepareData == null) {
        completion?.invoke(null,null,PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("时钟同步",false)
        return
    }
    val ipgCommunicationTool = ble.ipgCommuicationObject
    // This case is written to the general log rather than as a warning, and the caller receives
    // IPGCommunicationProtocolNotInit.
    if (ipgCommunicationTool == null){
        LogUtils.log("时钟同步失败:${PinsBLEErrorDescription(
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )}")
        completion?.invoke(null,null,CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("时钟同步",false)
        return
    }
    val timeSyncResult =
        ipgCommunicationTool.programClock(
            currentDate,
            communicationType
        )
    // An error from programClock is always reported with a failed log entry. checkNeedRefresh
    // decides whether the device info and result map go out with it.
    if (timeSyncResult.error != null){
        // When checkNeedRefresh returns true, the caller gets the device info, the result map and
        // the error together. Otherwise it gets only the error.
        if (checkNeedRefresh(timeSyncResult.error!!)){
            completion?.invoke(prepareData.factory?.ipgInfo,timeSyncResult.resultInfo as Map<String, Any>?,timeSyncResult.error)
        }else{
            completion?.invoke(null,null,timeSyncResult.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("时钟同步",false)
        return
    }
    // On success the error argument is null. The cast expects resultInfo to be a map or null.
    completion?.invoke(prepareData.factory?.ipgInfo,timeSyncResult.resultInfo as Map<String, Any>?,null)
    PinsBLELogUtils.share.commandsLogOutput("时钟同步",true)
}
