/*
 * Declares an empty class whose only constructor is module-internal.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

class PinsBLEConnectionManagerScanPeripheral1 internal constructor()
