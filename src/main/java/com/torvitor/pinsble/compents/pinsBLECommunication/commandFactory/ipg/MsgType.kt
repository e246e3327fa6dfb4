/*
 * Holds integer message codes: TYPE_OK is 100 and each numbered type adds its offset, so TYPE_03
 * is 103.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

object MsgType {
    const val TYPE_OK: Int = 100

    const val TYPE_01: Int = TYPE_OK + 1

    const val TYPE_02: Int = TYPE_OK + 2

    const val TYPE_03: Int = TYPE_OK + 3

    const val TYPE_04: Int = TYPE_OK + 4
}
