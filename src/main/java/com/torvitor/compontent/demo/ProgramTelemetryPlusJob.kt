/*
 * Calls programTelemertyPlus on shared PinsBLE with true, the PPMBLE communication type and null
 * for the last three arguments.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.programTelemertyPlus

class ProgramTelemetryPlusJob {
    suspend fun run() {
        PinsBLE.shared.programTelemertyPlus(
            true,
            PatientProgrammerCommuType.PPMBLE,null,null,null
        )
    }
}
