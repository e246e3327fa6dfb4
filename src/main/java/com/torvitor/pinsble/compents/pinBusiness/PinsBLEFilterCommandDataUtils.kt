/*
 * Joins the odd-indexed byte arrays of a response list into one array.
 */
package com.torvitor.pinsble.compents.pinBusiness

/**
 * 用于删除固定不变的字节内容
 */
internal class PinsBLEFilterCommandDataUtils {
    companion object {
        /**
         * 接除固定内容，只保留奇数位置的数据块
         * @param responseData responseData 返回的实际内容
         */
        fun filterCommadRealData(responseData: List<ByteArray>): ByteArray {
            var result = byteArrayOf()

            for ((i, value) in responseData.withIndex()) {
                // For [A, B, C, D] only B then D are kept; a list of zero or one items gives an
                // empty array.
                if (i % 2 == 1) {
                    result += value
                }
            }

            return result
        }
    }
}
