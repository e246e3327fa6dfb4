package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Completion is called once per call and runs on singleThreadDispatcher, not the caller's thread.
 * contentDic is non-null only on success; on failure it is null and error carries the reason.
 */
fun PinsBLE.patientProgrammerSnSetting(sn: String, completion: (contentDic : MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerSnSetting.patientProgrammerPrepare()
        if (result.isSuccess == false){
            // A failed prepare must carry a PinsBLEError. The cast throws otherwise, and
            // completion is then never called.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerSnSetting.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerSnSetting.patientProgrammerCommuicationObject?.patientProgrammerSnSetting(sn)
        // The safe call yields null if the communication object became null after the check above,
        // so that case reports the same not-initialised error.
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            // The parsed map is handed over as returned, with no copy.
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * Same flow as patientProgrammerSnSetting. coliType is passed through unchecked, so its range is
 * left to the communication object.
 */
fun PinsBLE.patientProgrammerColiSelect(coliType : Int, completion: (contentDic : MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerColiSelect.patientProgrammerPrepare()
        if (result.isSuccess == false){
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerColiSelect.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerColiSelect.patientProgrammerCommuicationObject?.patientProgrammerColiSelect(coliType)
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * Same flow as patientProgrammerSnSetting. logType is passed through unchecked.
 */
fun PinsBLE.patientProgrammerErrorLog(logType: Int, completion: (contentDic : MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerErrorLog.patientProgrammerPrepare()
        if (result.isSuccess == false){
            // Same cast rule as the SN setting: the prepare error must be a PinsBLEError.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerErrorLog.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerErrorLog.patientProgrammerCommuicationObject?.patientProgrammerErrorLog(logType)
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
