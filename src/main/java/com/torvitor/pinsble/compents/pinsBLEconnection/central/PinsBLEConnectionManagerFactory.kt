/*
 * Singleton callable that builds a new PinsBLEConnectionManager on every invocation.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

internal object PinsBLEConnectionManagerFactory: () -> PinsBLEConnectionManager {

  override fun invoke(): PinsBLEConnectionManager {
    return PinsBLEConnectionManager()
  }

}
