package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Extension functions that launch programming, grouping and stimulation
// commands on the BLE single-thread dispatcher.

/**
 *  Program save the programming
 */
fun PinsBLE.programSave(
    groupId: Int,
    communicationType: PatientProgrammerCommuType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    // Returns at once; the save runs later on singleThreadDispatcher, and its result reaches the
    // caller only through function, which may be null.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Unlike the other commands, communicationType has no default here, so callers must
            // name it.
            programSaveOnThread(communicationType, function, groupId)
        }
    }
}

/**
 *  Program group evaluation
 */
fun PinsBLE.programGroupEvaluation(
    groupId: Int,
    scoreValue: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    // The default communicationType is read from PinsBLE.shared when this is called, not when the
    // launched command runs.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            programGroupEvaluationOnThread(
                communicationType,
                function,
                groupId,
                scoreValue
            )
        }
    }
}

/**
 *  Group program
 */
fun PinsBLE.groupProgram(
    groupId: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            groupProgramOnThread(communicationType, function, groupId)
        }
    }
}

/**
 *  Stimulation on/off
 */
fun PinsBLE.stimulationOnoff(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    // on is passed through as given; launches that share singleThreadDispatcher go through one
    // dispatcher, so an on/off issued right after another is not run in parallel with it.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            stimulationOnoffOnThread(communicationType, function, on)
        }
    }
}

/**
 *  Loop on/off
 */
fun PinsBLE.loopOnoff(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            loopOnoffOnThread(communicationType, function, on)
        }
    }
}

/**
 *  New stimulation on/off
 */
fun PinsBLE.stimulationOnoffNew(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo, Map<String, Any>, PinsBLEError) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            stimulationOnoffNewOnThread(communicationType, function, on)
        }
    }
}
