/*
 * Declares an empty `StopDiscoveryHelper` class with no members.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

class StopDiscoveryHelper {

}
