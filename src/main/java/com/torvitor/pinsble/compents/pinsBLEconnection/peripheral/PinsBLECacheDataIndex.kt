/*
 * Holds a start index, a length and the received bytes. The private constructor creates an
 * instance with zeros and an empty array.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

class PinsBLECacheDataIndex(var startIndex: Int, var length: Int, var receivedData: ByteArray) {

    private constructor() : this(0, 0, byteArrayOf())
}
