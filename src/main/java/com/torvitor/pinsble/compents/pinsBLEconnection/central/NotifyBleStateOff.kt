/*
 * Calls every registered Bluetooth-state listener with false, ignoring each map key.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

internal fun notifyBleStateOff(manager: PinsBLEConnectionManager) {
    manager.bleStateListenerMap.forEach { (_, u) ->
        u(false)
    }
}
