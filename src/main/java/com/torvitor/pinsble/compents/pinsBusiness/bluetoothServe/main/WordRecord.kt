/*
 * Fetches the device's word record. It runs ipgPrepare with the given communication type, then
 * asks ble's communication object for the record, and reports once through the optional completion
 * callback. The progress listener goes only to the record fetch.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError

/**
 * 描述：字记录
 */
internal suspend fun wordRecord(
    ble: PinsBLE,
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?,
    stepListen: IProportionListener? = null
) {
    // 1. 准备阶段
    val prepareResult = ble.ipgPrepare(
        false,
        communicationType,
    )

    // 检查准备结果
    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        return
    }

    val ipgInfo = ble.ipgCommuicationObject
    // A missing communication object after a successful prepare is reported as an uninitialized
    // protocol.
    if (ipgInfo==null){
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        return
    }

    // 2. 获取字记录
    val recordResult = ipgInfo.getWordRecord(
        communicationType,
        stepListen
    )

    // Data and error are passed through as returned, so the caller may get device info together
    // with an error; no command log entry is written here.
    completion?.invoke(prepareResult.resultInfo?.factory?.ipgInfo, recordResult.resultInfo, recordResult.error)
}
