/*
 * Carries what the s507 connect step returns: two nullable devices, the IPG and patient
 * programmer, plus a required command factory.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice

data class S505ProgramPrepareValue(
    val currentDevice: PinsBLEDevice?,
    val patientParammer: PinsBLEDevice?,
    val factory: PinsBLECommandFactory
)
