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

// =====================  patientProgrammer clock start =====================

/**
 * 校准患者程控器时钟，结果通过 completion 回调
 */
fun PinsBLE.patientProgrammerClockCalibration(date: Long, completion: (data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit) {

    //切换到单线程进行操作
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // Prepare must succeed before the communication object is used, and its error is passed
        // through unchanged. completion runs on the single-thread dispatcher, not on the caller's
        // thread.
        val result1 = patientProgrammerPrepare()
        if (!result1.isSuccess()) {//有错误，回调错误信息
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${PinsBLEErrorDescription(result1.error)}")
            completion(null, result1.error)
            return@launch
        } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        //此处可以保证patientProgrammerCommuicationObject不为null
        val result2 = patientProgrammerCommuicationObject?.patientProgrammerClockCalibration(date) ?: run {
            // Reached only if the object is null at this second read. It reports the same
            // not-initialized error as the check above, and return@launch keeps completion from
            // being called twice.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        // In every completion call, exactly one of data and error is non-null.
        if (!result2.isSuccess()) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
// =====================  patientProgrammer clock end =====================

// =====================  patientProgrammer charging method start =====================
/**
 * 修改患者程控器充电方式，结果通过 completion 回调
 */
fun PinsBLE.patientProgrammerChargingMethodSetting( type: Int, mode: Int, completion: (data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit) {

    //切换到单线程进行操作
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // Same sequence as the clock calibration: prepare, check the object, then send, with
        // completion called once on every path.
        val result1 = patientProgrammerPrepare()
        if (!result1.isSuccess()) {//有错误，回调错误信息
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${PinsBLEErrorDescription(result1.error)}")
            completion(null, result1.error)
            return@launch
        } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //此处可以保证patientProgrammerCommuicationObject不为null
        val result2 = patientProgrammerCommuicationObject?.patientProgrammerChargingMethodSetting(type, mode) ?: run {
            // Covers the object being null at this read, with the same error as the earlier check.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result2.isSuccess()) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * 修改患者程控器充电方式，直接返回结果
 */
suspend fun PinsBLE.patientProgrammerChargingMethodSetting( type: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError> {
    // Same checks as the callback version, but failures come back as a PinsBLEResult instead of
    // through completion.
    val result1 = patientProgrammerPrepare()
    if (!result1.isSuccess()) {//有错误，返回错误信息
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${PinsBLEErrorDescription(result1.error)}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = result1.error)
    } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    //此处可以保证patientProgrammerCommuicationObject不为null
    return patientProgrammerCommuicationObject?.patientProgrammerChargingMethodSetting(type, mode) ?: run {
        // This return exits the whole function from inside run, so this failure becomes the
        // function's result.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
}
// =====================  patientProgrammer charging method end =====================
