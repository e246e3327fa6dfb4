package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Programmer commands, each launched in the global scope and run on the
// single-thread dispatcher of the PinsBLE instance.
internal fun PinsBLE.clearExceptionEvent(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo, readableData: Map<String, Any>?, error: PinsBLEError?) -> Unit)?) {
    // Returns at once without waiting for the command, so results reach the caller only through
    // function. GlobalScope ties the job to no caller lifecycle, so it is not cancelled when the
    // caller goes away.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            clearExceptionEventAction(communicationType,function)
        }
    }
}

/**
 * The default communicationType is read from PinsBLE.shared at each call, so a change to it
 * affects only later calls. mIProportionListener is optional and defaults to null.
 */
internal fun PinsBLE.getOparationLogs(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, mIProportionListener: IProportionListener? = null, function: ((data: PinsBLEIpgInfo, readableData: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            getOparationLogsAction(communicationType, mIProportionListener, function)
        }
    }
}

/**
 * on is passed to dayCycleAction unchanged, on the same single-thread dispatcher as the other
 * commands.
 */
internal fun PinsBLE.dayCycle(on: Boolean, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo, readableData: Map<String, Any>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            dayCycleAction(on,communicationType,function)
        }
    }
}

internal fun PinsBLE.patientInfoSet(patientInfo: PLSPatientInfoModel,communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo, readableData: Map<String, Any>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            patientInfoSetAction(patientInfo,communicationType,function)
        }
    }
}

internal fun PinsBLE.specialFunctionProgramming(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo, readableData: Map<String, Any>?, error: PinsBLEError?) -> Unit)?){
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            specialFunctionProgrammingAction(communicationType,function)
        }
    }
}
