/*
 * Distinguishes normal command data from two-dimensional command data.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

enum class PinsBLECommandOpenDataType {
    NORMAL,TWO_DIMENSIONAL
}
