package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType

/**
 * An instruction the parser service packaged for the device: what kind of operation it is, its
 * mode, and the command groups to send.
 *
 * @param programType the operation the instruction serves
 * @param modelNumber the model it was packaged for, when the service names one
 * @param type the instruction mode
 * @param params the command groups, in sending order
 * @param version the packaging version
 */
data class PinsBLECommandInfoForParserServe(
    val programType: PinsBLECommandOperatorType,
    val modelNumber: String? = null,
    val type: Int,
    val params: List<PinsBLEComunicationInfo>,
    val version: Int = 1
)
