/*
 * Fetches the device's operating logs in three steps. It clears the accumulated logs, runs
 * ipgPrepare with the given communication type and progress listener, then asks the communication
 * object held by ble for the logs. Each exit path reports once through the optional completion
 * callback and then writes one pass or fail entry for this command.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 描述：操作日志
 */
internal suspend fun oparationLogs(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    stepListen: IProportionListener? = null,
    completion: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?
) {
    // 打印通信方式
    LogUtils.log("通信方式：communicationType：$communicationType")
    
    // Clearing comes before the prepare step, so the command log written below starts empty for
    // this request.
    PinsBLELogUtils.share.clearLogs()
    
    // 准备阶段
    val result = ble.ipgPrepare(false,
        communicationType,
        pinsBLECommandType = null,
        mIProportionListener = stepListen
    )
    
    if (!result.isSuccess) {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("T902获取运行日志", false)
        return
    }

    // A prepare that succeeds but returns no result data is treated as a device that is not
    // connected.
    if (result.resultInfo==null){
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("T902获取运行日志", false)
        return
    }

    // The logs are read from ble's communication object, but the device info handed back still
    // comes from the prepared result's factory.
    val ipgInfo = ble.ipgCommuicationObject
    if (ipgInfo==null){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "T902获取运行日志失败:"+PinsBLEErrorDescription(
            CommunicationProtocolError.IPGCommunicationProtocolNotInit))
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("T902获取运行日志", false)
        return
    }

    // 获取运行日志
    val logsResult = ipgInfo.getOparatingLogs(communicationType,stepListen)

    // 处理结果
    when {
        logsResult.error != null -> {
            // If checkNeedRefresh accepts the error, the prepared device info and any partial log
            // data go along with it; otherwise only the error is passed.
            if (checkNeedRefresh(logsResult.error!!)){
                completion?.invoke(result.resultInfo?.factory?.ipgInfo, logsResult.resultInfo, logsResult.error)
            }else{
                completion?.invoke(null, null, logsResult.error)
            }
            PinsBLELogUtils.share.commandsLogOutput("T902获取运行日志", false)
        }
        else -> {
            completion?.invoke(result.resultInfo?.factory?.ipgInfo, logsResult.resultInfo, null)
            PinsBLELogUtils.share.commandsLogOutput("T902获取运行日志", true)
        }
    }
}
