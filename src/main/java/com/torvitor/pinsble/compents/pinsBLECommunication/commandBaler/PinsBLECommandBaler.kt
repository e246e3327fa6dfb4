package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

/**
 * reform returns the commands to send; commandsSource keeps the commands they were built from.
 */
interface PinsBLECommandBaler {
    /**
     * 分组的命令
     */
    fun reform(commands: List<List<PinsBLECommand>>) : List<PinsBLECommand>

    /**
     * 原始命令源
     */
    var commandsSource : List<PinsBLECommand>
}
