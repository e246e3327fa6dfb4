/*
 * Names three parser handling sources, each carrying a fixed integer code 0 to 2.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

enum class ParserHandleType(val source: Int) {
    default_(0), local(1), remote(2);
}
