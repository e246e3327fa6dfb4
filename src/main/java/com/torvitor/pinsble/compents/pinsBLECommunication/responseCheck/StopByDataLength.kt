/*
 * Reassembles a response spread over several packets, using instance fields that persist between
 * checkResponse calls until resetData clears them. Each call compares the values read from the
 * characteristic's indexList with correctLength. With one match it records offsets, and with two
 * it slices the data into resultData.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
适用情况：设备不是按照约定单包格式返回，有多个包需要拼装成一个包才能解析出来

策略：收集完正确长度的包，进行拼装
 */

class StopByDataLength(private val correctLength: Int) : PinsBLEResponseCheckProtocol {
    //start end index
    var startIndex = 0
    var endIndex = 0
    var resultData = ByteArray(0)

    /**
     * Returns null while collecting. Only the two-match case returns success, and its bytes go to
     * resultData, not into the result.
     */
    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        pinsBLECommand: PinsBLECommand,
        loopDuration: Long,
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        //筛选出size List
        val sizeList = characteristic.indexList.map { it.startIndex }


        //检查数据正确性，需要拿到赛选大小的个数
        val correctNumsOfSize = sizeList.filter { size ->
            size == correctLength
        }
        //先判断无正确size的包
        if (correctNumsOfSize.isEmpty()) {
            return null
        }


        //只处理一个或两个正确size的包
        if (correctNumsOfSize.size !in 1..2) {
            return null
        }


        //如果是两个正确的包
        //切算法，算出修正后的data
        //检查数据的完整性
        if (correctNumsOfSize.size == 2) {
            // endIndex is taken from startIndex. Example: startIndex 4, correctLength 20 gives
            // slice 4 until 24.
            endIndex = startIndex + correctLength
            val sliceData = characteristic.data.slice(startIndex until endIndex).toByteArray()
            resultData = sliceData
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
        }


        //一个正确的包 在后面拼装另一个包
        //先找到index
        val index = sizeList.indexOfFirst { it == correctLength }.takeIf { it >= 0 }
        //说明有正确size的包 先添加data
        //先找到索引再决策拿数据算index
        if (startIndex == 0){
            // Only adds entries whose position is below the matched position.
            index?.let {
                // Example: sizeList [5, 20] with correctLength 20 matches at position 1, so
                // startIndex becomes 5. A match at position 0 leaves startIndex at 0, so the next
                // call takes this branch again.
                sizeList.forEachIndexed { i, value ->
                    if (i < it) {
                        startIndex += value
                    }
                }
            }
        } else {
            // With startIndex 5 and sizeList [5, 20, 7], endIndex becomes 5 + 20 + 7 = 32. index
            // is non-null here because a match was found above.
            endIndex = startIndex
            sizeList.forEachIndexed { i, value ->
                if (i >= index!!) {
                    endIndex += value
                }
            }
        }

        return null
    }

    fun resetData() {
        resultData = ByteArray(0)
        startIndex = 0
        endIndex = 0
    }

    private fun checkLength(data: IntArray, length: Int) {}
}
