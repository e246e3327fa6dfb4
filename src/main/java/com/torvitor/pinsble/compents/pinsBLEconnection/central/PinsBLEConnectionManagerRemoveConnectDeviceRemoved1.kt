/*
 * Predicate that matches any device whose deviceId equals the captured device's deviceId,
 * regardless of whether both are the same instance.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice

internal class PinsBLEConnectionManagerRemoveConnectDeviceRemoved1(
  private val device : PinsBLEDevice
) : (PinsBLEDevice) -> Boolean {
  override fun invoke(it: PinsBLEDevice): Boolean {
    return it.deviceId == device.deviceId
  }
}
