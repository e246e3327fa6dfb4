package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

/**
 * Tick callback for the connection timeout timer.
 */
internal val startConnectTickCallback: (Long) -> Unit = {
    // no-op
}
