package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

/**
 * Returns null for boot-mode devices, for agreements with no case and whenever the chosen builder
 * yields no commands, so a returned operator always holds at least one command.
 */
fun PinsBLECommandFactory.Companion.reformCommandOperatorForParserServer(
    info: PinsBLECommandInfoForParserServe,
    device: PinsBLEDevice
): PinsBLECommandOperator? {
    val programType = info.programType
    var commands: List<PinsBLECommand> = emptyList()

    when (device.deviceAgreement) {
        PinsBLEAgreement.OK100, PinsBLEAgreement.OK200 ->
            commands = ExtendPinsBLECommandFactory
                .commandsForParserServerWhen200(info, device)

        PinsBLEAgreement.OK300 ->
            commands = ExtendPinsBLECommandFactory
                .commandsForParserServerWhen300(info, device)

        PinsBLEAgreement.OKBOOT -> return null
        else -> {}
    }

    if (commands.isEmpty()) {
        return null
    } else {
        return PinsBLECommandOperator(commands, programType)
    }
}
