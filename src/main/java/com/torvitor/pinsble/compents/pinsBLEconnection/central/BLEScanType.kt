/*
 * Lists the two scan modes: a default scan and a scan for a specified device.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

enum class BLEScanType {
    default, scanSpecifiedDevice
}
