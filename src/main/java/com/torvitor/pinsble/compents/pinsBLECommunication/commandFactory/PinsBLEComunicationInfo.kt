/*
 * Holds the context of one BLE command exchange: header, length, unit count, total timeout, CRC,
 * response length, delay, retry limit, the raw command bytes and the ordered list of
 * PinsBLEComunication200Info units. equals and hashCode are overridden so the byte array is
 * compared by content, while the unit list relies on List equality.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

/// PinsBLEComunicationInfo 用于记录蓝牙通信指令的上下文
/// @param insHead 指令头
/// @param insLength  指令长度
/// @param insSequenceCount  指令个数
/// @param insTotalTimeout  通信指令总超时时间
/// @param insCRC CRC校验
/// @param insReveiveLength 所有的接收指令长度
/// @param insBody 通信指令体
data class PinsBLEComunicationInfo(
    // 指令头
    val insHead: Int,
    // 指令长度
    val insLength: Int,
    // 指令个数
    val insSequenceCount: Int,
    // 指令超时时间
    val insTotalTimeout: Int,
    // 指令CRC
    val insCRC: Int,
    // 指令响应长度
    val insReveiveLength: Int,
    // 指令延时
    val insDelay: Int,
    // 最大重试次数
    val insRetryCnt: Int,
    // 指令数组
    val insArray: ByteArray,
    // 指令体
    val insBody: List<PinsBLEComunication200Info>,
) {
    // insArray 按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PinsBLEComunicationInfo

        if (insHead != other.insHead) return false
        if (insLength != other.insLength) return false
        if (insSequenceCount != other.insSequenceCount) return false
        if (insTotalTimeout != other.insTotalTimeout) return false
        if (insCRC != other.insCRC) return false
        if (insReveiveLength != other.insReveiveLength) return false
        if (insDelay != other.insDelay) return false
        if (insRetryCnt != other.insRetryCnt) return false
        // Plain != on arrays compares references; contentEquals compares bytes, so infos built
        // from separate but equal arrays are equal.
        if (!insArray.contentEquals(other.insArray)) return false
        // List equality calls each element's equals, which skips restartCnt, tag and restartIndex,
        // so bodies differing only there still match.
        if (insBody != other.insBody) return false

        return true
    }

    /**
     * Combines the same fields equals compares, using contentHashCode for the array, so equal
     * objects give equal hashes.
     */
    override fun hashCode(): Int {
        var result = insHead
        result = 31 * result + insLength
        result = 31 * result + insSequenceCount
        result = 31 * result + insTotalTimeout
        result = 31 * result + insCRC
        result = 31 * result + insReveiveLength
        result = 31 * result + insDelay
        result = 31 * result + insRetryCnt
        result = 31 * result + insArray.contentHashCode()
        result = 31 * result + insBody.hashCode()
        return result
    }
}
