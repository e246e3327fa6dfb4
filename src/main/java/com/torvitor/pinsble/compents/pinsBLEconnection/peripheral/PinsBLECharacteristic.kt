/*
 * Keeps one GATT characteristic together with a byte buffer of the data received for it and a list
 * of records describing each received chunk. init must run first to set the characteristic and its
 * UUID string. appendReceivedData adds a chunk to the end of the buffer. replaceReceivedData and
 * removeData find a chunk by its position in the record list, rebuild the buffer around it and
 * update the list. replaceReceivedData, removeData and resetData run under one coroutine mutex.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.bluetooth.BluetoothGattCharacteristic
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PinsBLECharacteristic {
    lateinit var characteristic: BluetoothGattCharacteristic
    var isNotifiy: Boolean = false
    var characteristicId: String = ""

    /**
     * Volatile, so a write on one thread is seen by reads on other threads.
     */
    @Volatile
    var notificationDataMode: NotificationDataMode = NotificationDataMode.CACHE_AND_CALLBACK
    var data: ByteArray = byteArrayOf()
    var indexList: MutableList<PinsBLECacheDataIndex> = mutableListOf()

    private val requireMutex = Mutex()

    /**
     * Must be called before characteristic is read, because the lateinit field throws until it is
     * set.
     */
    fun init(characteristic: BluetoothGattCharacteristic) {
        this.characteristic = characteristic
        this.characteristicId = characteristic.uuid.toString()
    }

    /**
     * The new record's startIndex is the buffer size before appending: a 4-byte buffer plus 3
     * bytes records startIndex 4 and length 3, and the buffer grows to 7.
     */
    fun appendReceivedData(receivedData: ByteArray) {
        indexList.add(
            PinsBLECacheDataIndex(
                startIndex = this.data.size,
                length = receivedData.size,
                receivedData = receivedData
            )
        )
        data += receivedData
    }

    suspend fun replaceReceivedData(receivedData: ByteArray, replaceIndex: Int) {
        requireMutex.withLock {
            // An index at or past the end of the list leaves everything unchanged.
            if (replaceIndex < indexList.size) {
                val oldDataLength = indexList[replaceIndex].length
                // Byte offset of the chunk at replaceIndex: sum of the lengths of all earlier chunks
                var oldDataIndex = 0
                indexList.forEachIndexed { index, _ ->
                    if (replaceIndex > index) {
                        oldDataIndex += indexList[index].length
                    }
                }
                // The buffer and the record are assigned only after both slices succeed, so an
                // exception from slicing leaves them unchanged.
                try {
                    // With chunks of 2, 3 and 4 bytes, replaceIndex 1 gives offset 2, so the bytes
                    // before are 0..1 and the bytes after are 5..8. At offset 0 the range 0..-1 is
                    // empty.
                    val beforeData = data.slice(IntRange(0, oldDataIndex - 1)).toByteArray()
                    val afterData =
                        data.slice(IntRange(oldDataIndex + oldDataLength, data.size - 1))
                            .toByteArray()
                    data = beforeData + receivedData + afterData
                    indexList[replaceIndex] = PinsBLECacheDataIndex(
                        startIndex = oldDataIndex,
                        length = receivedData.size,
                        receivedData = receivedData
                    )
                } catch (_: Exception) {
                }
            }
        }
    }

    suspend fun removeData(replaceIndex: Int) {
        requireMutex.withLock {
            if (replaceIndex < indexList.size) {
                val oldDataLength = indexList[replaceIndex].length
                // Byte offset of the chunk at replaceIndex: sum of the lengths of all earlier chunks
                var oldDataIndex = 0
                indexList.forEachIndexed { index, _ ->
                    if (replaceIndex > index) {
                        oldDataIndex += indexList[index].length
                    }
                }
                try {
                    val beforeData = data.slice(IntRange(0, oldDataIndex - 1)).toByteArray()
                    val afterData =
                        data.slice(IntRange(oldDataIndex + oldDataLength, data.size - 1))
                            .toByteArray()
                    data = beforeData + afterData
                    // The record is removed only after the buffer is rebuilt, because the offset
                    // was computed from the list as it was before removal.
                    indexList.removeAt(replaceIndex)
                } catch (_: Exception) {
                }
            }
        }
    }

    suspend fun resetData() {
        requireMutex.withLock {
            data = byteArrayOf()
            indexList.clear()
        }
    }
}
