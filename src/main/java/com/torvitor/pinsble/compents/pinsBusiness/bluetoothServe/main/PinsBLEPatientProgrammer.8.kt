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
 * 线圈校准
 */
public fun PinsBLE.coilCalibration(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // The work runs on PinsBLE.shared.singleThreadDispatcher, so completion is invoked on that
    // dispatcher, not on the caller's thread.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // The connection must be prepared before the protocol object is used, and a failed
        // preparation is passed on unchanged.
        val bleResult = this@coilCalibration.patientProgrammerPrepare()
        if (!bleResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${PinsBLEErrorDescription(bleResult.error)}")
            completion(null, bleResult.error)
            return@launch
        }
        if (this@coilCalibration.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The safe call still yields null if the object has become null since the check; that case
        // reports the same not-initialised error.
        val bleSetResult = this@coilCalibration.patientProgrammerCommuicationObject?.coilCalibration()
        if (bleSetResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // On every path completion is called once, with the result map or the error but never
        // both; this failure is not logged here.
        if (!bleSetResult.isSuccess) {
            completion(null, bleSetResult.error)
        } else {
            completion(bleSetResult.resultInfo, null)
        }
    }
}

/**
 * 设置充电器安全认证开关
 * @param on 是否开启
 * @param completion 结果回调
 */
public fun PinsBLE.setChargerSafeAuthSwitch(on: Boolean, completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // This uses the same dispatcher and the same single completion as coil calibration.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val bleResult = this@setChargerSafeAuthSwitch.patientProgrammerPrepare()
        if (!bleResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${PinsBLEErrorDescription(bleResult.error)}")
            completion(null, bleResult.error)
            return@launch
        }
        if (this@setChargerSafeAuthSwitch.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The switch value is forwarded as given.
        val bleSetResult = this@setChargerSafeAuthSwitch.patientProgrammerCommuicationObject?.setChargerSafeAuthSwitch(on)
        if (bleSetResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!bleSetResult.isSuccess) {
            completion(null, bleSetResult.error)
        } else {
            completion(bleSetResult.resultInfo, null)
        }
    }
}
