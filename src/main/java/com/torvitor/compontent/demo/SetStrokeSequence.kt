/*
 * Calls SetStrokeFunction on PinsBLE.shared with onOff and mode both set to 1, and reports the
 * outcome through SetStrokeLogger.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.SetStrokeFunction

suspend fun setStrokeSequence() {
    PinsBLE.shared.SetStrokeFunction(
        onOff = 1,
        mode = 1,
        function = SetStrokeLogger
    )
}
