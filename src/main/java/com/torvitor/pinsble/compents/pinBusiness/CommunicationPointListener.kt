/*
 * Declares callbacks that bracket a whole command send and each fired command, plus a hook that
 * receives data per command and package index.
 */
package com.torvitor.pinsble.compents.pinBusiness

interface CommunicationPointListener {
    fun beforeSendCommands()
    fun afterSendCommands(success: Boolean)

    fun beforeFireCommand(commandLabel: String, commandIndex: Int)
    fun afterFireCommand(success: Boolean, commandLabel: String, commandIndex: Int, commandRetryCnt: Int)
    fun onUpdateData(commandIndex: Int, packageIndex: Int, data: ByteArray)
}
