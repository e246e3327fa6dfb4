package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 修改远程程控模式
 * @param mode 0-关闭远程程控功能，1-开放远程程控功能
 */
suspend fun PinsBLE.setRemoteMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError> {
    // Preparation must succeed before the communication object is used; its error is passed
    // through unchanged.
    val prepareResult = this@setRemoteMode.patientProgrammerPrepare()
    if (!prepareResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "修改远程程控模式失败，${PinsBLEErrorDescription(prepareResult.error)}"
        )
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>()
            .failure(error = prepareResult.error)
    }
    // A null communication object is reported as IPGCommunicationProtocolNotInit instead of
    // throwing.
    val remoteModeResult = patientProgrammerCommuicationObject?.setRemoteMode(mode)
        ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>()
                .failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
    // A failure from the device call is returned as it is and is not logged here.
    return remoteModeResult
}

/**
 * 修改远程程控模式
 * @param mode 0-关闭远程程控功能，1-开放远程程控功能
 */
fun PinsBLE.setRemoteMode(
    mode: Int,
    completion: (map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // Runs on the shared single-thread dispatcher, so completion is called on that thread, not the
    // caller's, and once on each return path.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${PinsBLEErrorDescription(prepareResult.error)}"
            )
            completion(null, prepareResult.error)
            return@launch
        }
        patientProgrammerCommuicationObject ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The property is read again here, so an absent object still ends in
        // IPGCommunicationProtocolNotInit rather than a null dereference.
        val remoteModeResult = patientProgrammerCommuicationObject?.setRemoteMode(mode) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The map is passed only on success and the error only on failure, never both.
        if (!remoteModeResult.isSuccess()) {
            completion(null, remoteModeResult.error)
            return@launch
        } else {
            completion(remoteModeResult.resultInfo, null)
        }
    }
}

/**
 * 设置充电器匹配IPG地址
 * @param operatorType： 操作类型， 0-取消匹配，1-注册
 * @param status：   当前程控状态字，分别为: 0- 首次与IPG匹配连接，1-重新与IPG重连，2-由于低电量蓝牙断开了，重连的时候IPG需要广播
 * @param mac： 蓝牙mac地址
 * @param serial: Long类型字符串，当前程控的IPG的序列号
 */
suspend fun PinsBLE.setIPGMac(
    operatorType: Int,
    status: Int,
    mac: String,
    serial: String = "",
): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError> {
    // Preparation must succeed before the communication object is used; its error is passed
    // through unchanged.
    val prepareResult = this@setIPGMac.patientProgrammerPrepare()
    if (!prepareResult.isSuccess()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "设置充电器匹配IPG地址失败，${PinsBLEErrorDescription(prepareResult.error)}"
        )
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>()
            .failure(error = prepareResult.error)
    }
    // A null communication object gives a IPGCommunicationProtocolNotInit failure, without a log
    // entry on this path.
    return patientProgrammerCommuicationObject?.setIPGMac(
        operatorType = operatorType,
        status = status,
        mac = mac,
        serial = serial
    )
        ?: PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>()
            .failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
}

/**
 * 设置充电器匹配IPG地址
 * @param operatorType： 操作类型， 0-取消匹配，1-注册
 * @param status：   当前程控状态字，分别为: 0- 首次与IPG匹配连接，1-重新与IPG重连，2-由于低电量蓝牙断开了，重连的时候IPG需要广播
 * @param mac： 蓝牙mac地址
 * @param serial: Long类型字符串，当前程控的IPG的序列号
 */
fun PinsBLE.setIPGMac(
    operatorType: Int,
    status: Int,
    mac: String,
    serial: String = "",
    completion: (map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // Runs on the shared single-thread dispatcher, so completion is called on that thread, not the
    // caller's, and once on each return path.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "设置充电器匹配IPG地址失败，${PinsBLEErrorDescription(prepareResult.error)}"
            )
            completion(null, prepareResult.error)
            return@launch
        }
        val result = patientProgrammerCommuicationObject?.setIPGMac(
            operatorType = operatorType,
            status = status,
            mac = mac,
            serial = serial
        )
        // Null here means the communication object was absent when setIPGMac was called.
        if (result == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "设置充电器匹配IPG地址失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The map is passed only on success and the error only on failure, never both.
        if (result.isSuccess()) {
            completion(result.resultInfo, null)
        } else {
            completion(null, result.error)
        }
    }
}
