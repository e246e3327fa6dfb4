/*
 * A two-value flag for whether an open command is needed. needOpenCommand maps it to a Boolean.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

enum class PinsBLECommandOpenType {
    openCommand,
    noOpenCommand;

    fun needOpenCommand(): Boolean {
        return when (this) {
            openCommand -> true
            noOpenCommand -> false
        }
    }
}
