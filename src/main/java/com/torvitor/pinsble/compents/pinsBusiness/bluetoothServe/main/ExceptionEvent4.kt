/*
 * Turns an exception-event read result into one completion call. On error, checkNeedRefresh
 * decides whether the prepared device info and data still go along. On success, the data is stored
 * in the device's exception logs and passed on.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 描述：异常事件4
 */
suspend fun exceptionEvent4(
    result: PinsBLEResult<Map<String,Any>, PinsBLEError>,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    prepareResult: PinsBLEResult<IPGPrepareData, PinsBLEError>
) {
    if (result.error != null) {
        // When checkNeedRefresh accepts the error, the caller gets the prepared device info and
        // any partial data together with the error.
        if (checkNeedRefresh(result.error!!)){
            completion?.invoke(prepareResult.resultInfo?.factory?.ipgInfo, result.resultInfo, result.error)
        }else{
            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("异常事件", false)
        return
    }
    
    // 更新异常日志
    prepareResult.resultInfo?.factory?.ipgInfo?.updateExceptionLogs(result.resultInfo)
    
    // 记录结果
    PinsBLELogUtils.share.commandsLogOutput("异常事件"+result.resultInfo.toString(), true)
    
    completion?.invoke(prepareResult.resultInfo?.factory?.ipgInfo, result.resultInfo, null)
}
