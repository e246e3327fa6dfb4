package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Returns at once, and the result comes back later through function. If function is null, the
 * request is still sent and its result is dropped. The communicationType default is read from
 * PinsBLE.shared on each call, so changing it there affects later calls only.
 */
fun PinsBLE.programPatientBasic(
    params: PLSBasicParameterModel,
    checkDeviceStatus: Boolean = true,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any?>, PinsBLEError?) -> Unit)?
){
    // The request runs on singleThreadDispatcher, like every call in this file, so the caller's
    // thread is not blocked.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // The receiving PinsBLE is passed as single, so the request uses this instance even
            // when it is not PinsBLE.shared.
            programPatientBasicRequest(communicationType,params = params,single = this@programPatientBasic, checkDeviceStatus = checkDeviceStatus){ ipg, d, e ->
                function?.invoke(ipg, d,  e)
            }
        }
    }
}


/**
 * This has the same threading and callback rules as programPatientBasic; only the request it sends
 * differs.
 */
@Deprecated("即将废弃，后续s522/s508使用programPatientBasic")
fun PinsBLE.programPatientBasicForAdaptive(
    params: PLSBasicParameterModel,
    checkDeviceStatus: Boolean = true,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any?>, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            programPatientBasicForAdaptiveRequest(communicationType,params = params,single = this@programPatientBasicForAdaptive, checkDeviceStatus = checkDeviceStatus){ ipg, d, e ->
                function?.invoke(ipg, d,  e)
            }
        }
    }
}

/**
 * 蓝牙开关
 */
fun PinsBLE.ipgBlueSwitch(
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any?>, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            ipgBlueSwitchRequest(communicationType,single = this@ipgBlueSwitch){ ipg, d, e ->
                function?.invoke(ipg, d,  e)
            }
        }
    }
}


fun PinsBLE.programOnOff(
    params: PLSprogramOnOffModel,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any?>, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            programOnOffRequest(communicationType, params = params, single = this@programOnOff) { ipg, data, error  ->
                function?.invoke(ipg, data, error)
            }
        }
    }
}

/**
 * schLogType is passed through unchanged, with no range check here.
 */
fun PinsBLE.anotherSchthyValue(
    schLogType: Int,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any?>, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            anotherSchthyValueRequest(communicationType, schLogType, this@anotherSchthyValue) { ipg, data, error ->
                function?.invoke(ipg, data, error)
            }
        }
    }
}
