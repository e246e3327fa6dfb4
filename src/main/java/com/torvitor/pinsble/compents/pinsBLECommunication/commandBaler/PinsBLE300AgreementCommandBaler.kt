/*
 * Merges each command group into one 300-protocol command via reformCommandBy300Agreement, with
 * commandIdentify appended to every sub-command. The original commands are kept, flattened, in
 * commandsSource, while the returned list holds one packed command per group.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 使用300协议
 */
class PinsBLE300AgreementCommandBaler : PinsBLECommandBaler {

    constructor() {
        commandIdentify = 0
    }
    constructor(commandIdentify: Int) {
        this.commandIdentify = commandIdentify
    }

    var commandIdentify: Int = 0
    override var commandsSource: List<PinsBLECommand> = mutableListOf()

    override fun reform(commands: List<List<PinsBLECommand>>): List<PinsBLECommand> {
        val commandsToEvaluate = mutableListOf<PinsBLECommand>()
        val newCommandsList = mutableListOf<PinsBLECommand>()
        commands.forEach { g ->
            g.forEach {
                commandsToEvaluate.add(it)
            }
            if(g.isEmpty()){
                PinsBLELogUtils.share.PinsBLELogDebug("PinsBLECommandBaler","PinsBLECommandBaler.reform: g.isEmpty()")
            }
            // If any group fails to pack, for example an empty group, the whole batch yields an
            // empty list and commandsSource keeps its previous value.
            val newCommand = reformCommandBy300Agreement(g,commandIdentify) ?: return emptyList()
            newCommandsList.add(newCommand)
        }
        this.commandsSource = commandsToEvaluate
        return newCommandsList
    }
}
