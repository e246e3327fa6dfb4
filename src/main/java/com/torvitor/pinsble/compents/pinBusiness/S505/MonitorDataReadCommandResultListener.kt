/*
 * Passes the per-command callbacks of a CommunicationPointListener on to a
 * MonitorDataReadListener, and tags each call with the Int in commandObject.first. Two Ref.IntRef
 * holders carry the package counts. beforeSendCommands sets the total to zero, beforeFireCommand
 * sets the per-command count to zero, onUpdateData records the latest package index,
 * afterFireCommand adds that count to the total, and afterSendCommands reports the total. The
 * counts are right only in that call order: send start, then for each command fire, updates and
 * after-fire, then send end.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

import kotlin.jvm.internal.Ref

class MonitorDataReadCommandResultListener: CommunicationPointListener {

private val commandObject : Pair<Int, List<PinsBLECommand>>
private val listener : MonitorDataReadListener
/**
 * The caller passes in both counters, so it can read the same values that this listener writes.
 */
private val totalPackage : Ref.IntRef
private val commandRecevicedPackage : Ref.IntRef

constructor(totalPackage: Ref.IntRef, listener: MonitorDataReadListener, commandObject: Pair<Int, List<PinsBLECommand>>,
    commandRecevicedPackage: Ref.IntRef) {
    this.totalPackage = totalPackage
    this.listener = listener
    this.commandObject = commandObject
    this.commandRecevicedPackage = commandRecevicedPackage
}

override fun beforeSendCommands() {
    totalPackage.element = 0
    listener.beforeReadData(commandObject.first)
}

override fun beforeFireCommand(commandLabel: String, commandIndex: Int) {
    commandRecevicedPackage.element = 0
    listener.beforeFireCommand(commandObject.first, commandIndex)
}

override fun onUpdateData(commandIndex: Int, packageIndex: Int, data: ByteArray) {
    // This stores the index of the latest package rather than adding one per package.
    commandRecevicedPackage.element = packageIndex
    listener.onUpdateData(data,commandIndex,  packageIndex,commandObject.first)
}

override fun afterFireCommand(
    success: Boolean,
    commandLabel: String,
    commandIndex: Int,
    commandRetryCnt: Int
) {
    // For example, if the first command ends at index 3 and the second at index 5, the total goes
    // 0 to 3 to 8.
    totalPackage.element = (totalPackage.element+commandRecevicedPackage.element)
    listener.afterFireCommand(success,commandObject.first,commandIndex,commandRetryCnt,commandRecevicedPackage.element)
}

override fun afterSendCommands(success: Boolean) {
    listener.afterReadData(success,commandObject.first,totalPackage.element)
}

}
