package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Each request is launched and then run on the device's single-thread dispatcher.
fun PinsBLE.modifySchthyType(schthy_type: Int, communicationType: PatientProgrammerCommuType, function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    // Returns at once, and the result arrives only through function, called from this coroutine.
    // Requests share one thread, so their bodies never run in parallel. GlobalScope ties the job
    // to no caller lifecycle, so it keeps running after the caller is gone.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            modifySchthyTypeAction(communicationType,this@modifySchthyType,function,schthy_type)
        }
    }
}

/**
 * The default reads PinsBLE.shared.communicationType on the caller's thread when the call is made,
 * not when the request runs.
 */
fun PinsBLE.updateDevcieStatusInfo(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            updateDevcieStatusInfoAction(communicationType,this@updateDevcieStatusInfo,function)
        }
    }
}

fun PinsBLE.eventMonitoringPowerSpectrumSingleTrigger(eventId :Int, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            eventMonitoringPowerSpectrumSingleTriggerAction(communicationType,this@eventMonitoringPowerSpectrumSingleTrigger,function,eventId = eventId)
        }
    }
}

fun PinsBLE.programClock(date: Date, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            programClockAction(communicationType,this@programClock,function,date)
        }
    }
}

fun PinsBLE.programSchthy(on: Boolean, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            programSchthyAction(communicationType,this@programSchthy,function,on)
        }
    }
}
