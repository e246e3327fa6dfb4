package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

/**
 * Ticks need no action; only the timeout callback matters.
 */
internal val setCharacteristicNotificationTickCallback = fun(_: Long) {
    // Do nothing per tick
}
