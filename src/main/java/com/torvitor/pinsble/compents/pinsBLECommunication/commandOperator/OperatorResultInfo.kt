/*
 * Holds the outcome of a command run: an agreement, the collected responses and, optionally, the
 * raw response byte arrays.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement

data class OperatorResultInfo(val agreement: PinsBLEAgreement,
                              val responseData: List<PinsBLEResponseInfo>,
                              val responseList: List<ByteArray>? = null)
