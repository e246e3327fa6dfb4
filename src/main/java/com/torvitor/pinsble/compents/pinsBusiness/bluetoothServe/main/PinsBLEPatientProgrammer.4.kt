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

// Patient programmer helpers: volume, prompt tone type and communication mode settings,
// each run on the shared single-thread dispatcher after a prepare step.
fun PinsBLE.patientProgrammerVolumeSetting(volume:Int,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    // Every setting runs on the shared single-thread dispatcher, so requests are serialized and
    // the completion is invoked on that dispatcher's thread, not on the caller's thread.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // The prepare step runs first; if it fails, the call ends with its error and no request is
        // sent.
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改音量失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(text ="修改音量失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // The property is read again here, so the result is null if the object is gone by now or
        // if the call returns null; both cases are reported as not initialised.
        val result = patientProgrammerCommuicationObject?.patientProgrammerVolumeSetting(volume)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改音量失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // On every path the completion is called exactly once, with either a result map or an
        // error, never both.
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }
}
/**
 * tonyTipStatus defaults to 0 and is passed through unchanged with toneType.
 */
fun PinsBLE.patientProgrammerPromptToneTypeSetting(toneType:Int,tonyTipStatus:Int = 0,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改提示音类型失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(text ="修改提示音类型失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // A null result here is reported as not initialised, the same as in the volume setting.
        val result = patientProgrammerCommuicationObject?.patientProgrammerPromptToneTypeSetting(toneType,tonyTipStatus)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改提示音类型失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }

}

/**
 * This follows the same sequence and error reporting as the volume setting. Only the log text and
 * the request differ.
 */
fun PinsBLE.patientProgrammerCommunicationModeSetting(mode:Int,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改通信方式失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(text ="修改通信方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        val result = patientProgrammerCommuicationObject?.patientProgrammerCommunicationModeSetting(mode)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(text = "修改通信方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }
}
