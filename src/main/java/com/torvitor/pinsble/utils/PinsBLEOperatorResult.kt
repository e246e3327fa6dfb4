/*
 * Carries an operation's outcome in nullable, mutable fields: raw bytes, parsed response entries,
 * and optional extra byte arrays and telemetry status.
 */
package com.torvitor.pinsble.utils

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo

class PinsBLEOperatorResult(
    var response: ByteArray?,
    var responseData: List<PinsBLEResponseInfo>?,
    var responseList: List<ByteArray>? = null,
    var patientTelemetryStatus: PatientTelemetryStatus? = null
) {
}
