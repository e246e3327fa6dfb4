/*
 * Holds what an R803 program step works with: the connected device, a patient-programmer command
 * factory, a command baler and a response opener, all declared non-null.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLECommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener.PinsBLECommandResponseBaleOpener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice

data class R803ProgramPrepareValue(
   val currentDevice: PinsBLEDevice,
   val factory: PinsBLEPatientProgrammerCommandFactory,
   val baler: PinsBLECommandBaler,
   val opener: PinsBLECommandResponseBaleOpener
)
