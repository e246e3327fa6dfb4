package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Calls completion exactly once on every path: either a result map with a null error, or null with
 * an error.
 */
@OptIn(DelicateCoroutinesApi::class)
fun PinsBLE.obtainChargerCharingTestData(on:Boolean,completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    // The body runs on the shared single-thread dispatcher, so completion is called on that
    // thread, not the caller's. Callers who need the UI thread must switch to it themselves.
    GlobalScope.launch( PinsBLE.shared.singleThreadDispatcher) {
        // Preparation must succeed before any request is sent. Its error is passed through
        // unchanged.
        val result = this@obtainChargerCharingTestData.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"获取充电测试数据失败，"+PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@obtainChargerCharingTestData.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"获取充电测试数据失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The property is read again here with a safe call, so a null result is reported as the
        // same not-initialised error as the check above.
        val chargResult = this@obtainChargerCharingTestData.patientProgrammerCommuicationObject?.obtainChargerCharingTestData(on)
        if (chargResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"获取充电测试数据失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Failures from the request itself are forwarded without logging, unlike the checks above.
        if (chargResult?.isSuccess==false) {
            completion(null, chargResult?.error)
            return@launch
        }else {
            completion(chargResult.resultInfo,null)
        }


    }
}

/**
 * Follows the same prepare, check, request and single-completion sequence as
 * obtainChargerCharingTestData.
 */
fun PinsBLE.obtainChargerChargingStatus(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val result = this@obtainChargerChargingStatus.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null, "获取充电状态失败，" + PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@obtainChargerChargingStatus.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null, "获取充电状态失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // A null here also maps to the not-initialised error.
        val chargStatusResult = this@obtainChargerChargingStatus.patientProgrammerCommuicationObject?.obtainChargerChargingStatus()
        if (chargStatusResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"获取充电状态失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (chargStatusResult?.isSuccess==false) {
            completion(null, chargStatusResult?.error)
            return@launch
        }else {
            completion(chargStatusResult.resultInfo,null)
        }

    }
}

/**
 * Follows the same sequence as the two functions above, with the same single completion call.
 */
fun PinsBLE.patientProgrammerRecoverySettings(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val result = this@patientProgrammerRecoverySettings.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"进入boot模式，"+PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@patientProgrammerRecoverySettings.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"进入boot模式，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // A null here also maps to the not-initialised error.
        val recoverySettingsResult = this@patientProgrammerRecoverySettings.patientProgrammerCommuicationObject?.patientProgrammerRecoverySettings()
        if (recoverySettingsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(prefix = null,"进入boot模式，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (recoverySettingsResult?.isSuccess==false) {
            completion(null, recoverySettingsResult?.error)
            return@launch
        }else {
            completion(recoverySettingsResult.resultInfo,null)
        }

    }
}
