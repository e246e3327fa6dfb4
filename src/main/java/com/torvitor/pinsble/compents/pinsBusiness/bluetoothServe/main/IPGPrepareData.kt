/*
 * Bundles a device with its command factory, baler and response opener, plus a response that
 * defaults to an empty byte array and an optional telemetry status.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLECommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener.PinsBLECommandResponseBaleOpener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.utils.PatientTelemetryStatus

/**
 * The generated equals and hashCode compare response by array reference, so two instances holding
 * equal bytes in different arrays are not equal.
 */
data class IPGPrepareData(
    val currentDevice: PinsBLEDevice,
    val factory: PinsBLEIPGCommandFactory,
    val baler: PinsBLECommandBaler,
    val opener: PinsBLECommandResponseBaleOpener,
    val response: ByteArray = ByteArray(0),
    val patientTelemetryStatus: PatientTelemetryStatus? = null
)
