/*
 * Flattens grouped commands for the 100 protocol and forces a step length of 1 on each command.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

/**
 * 使用100协议
 */
internal class PinsBLEUnder200AgreementCommandBaler : PinsBLECommandBaler {
    override var commandsSource: List<PinsBLECommand> = mutableListOf()

    override fun reform(commands: List<List<PinsBLECommand>>): List<PinsBLECommand> {
        val newCommandsSource = mutableListOf<PinsBLECommand>()
        commands.forEach { g ->
            g.forEach {
                // This mutates the caller's command objects, so the same instances reused
                // elsewhere also keep step length 1.
                it.stepLength = 1
                newCommandsSource.add(it)
            }
        }
        this.commandsSource = newCommandsSource
        return this.commandsSource
    }
}
