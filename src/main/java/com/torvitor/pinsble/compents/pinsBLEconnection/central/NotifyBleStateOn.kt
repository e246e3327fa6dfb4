/*
 * Calls every registered Bluetooth-state listener with true, ignoring each map key.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

internal fun notifyBleStateOn(manager: PinsBLEConnectionManager) {
    manager.bleStateListenerMap.forEach { (_, u) ->
        u(true)
    }
}
