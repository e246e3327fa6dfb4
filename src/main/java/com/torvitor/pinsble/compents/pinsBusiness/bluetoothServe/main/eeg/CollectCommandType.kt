/*
 * Names the two ways sendCommandForEegCollect can send and read a command; the constructor number
 * is not kept as a property.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg

enum class CollectCommandType(type: Int) {
    transportIns(6),
    collectIns(7)
}
