/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

class PinsBLEDeviceGetBLEDeviceCharacteristics2
