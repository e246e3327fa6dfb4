/*
 * Flattens grouped commands into one ordered list, keeping each command unchanged and storing that
 * list as the command source.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

/**
 * 使用200协议
 */
internal class PinsBLE200AgreementCommandBaler : PinsBLECommandBaler {
    override var commandsSource: List<PinsBLECommand> = mutableListOf()

    override fun reform(commands: List<List<PinsBLECommand>>): List<PinsBLECommand> {
        val newCommandsSource = mutableListOf<PinsBLECommand>()
        commands.forEach { g ->
            g.forEach {
                newCommandsSource.add(it)
            }
        }
        // The returned list is the same list stored here, so the source and the sent commands stay
        // identical.
        this.commandsSource = newCommandsSource
        return this.commandsSource
    }
}
