/*
 * The two response modes, all or none, that fire receives as resultType.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

enum class PinsBLEResponseType {
    all, none;
}
