package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

/// PinsBLEComunication200Info是一个最小的协议通信单元
/// @param index 指令编号
/// @param length 指令长度
/// @param receiveLength 接收长度
/// @param receiveTimeout 接收超时时间
/// @param retryCount 重试次数
/// @param restartCnt 重启次数. 默认是 -1.
/// @param retryOffset  重试偏移量
/// @param delay 发送延时
/// @param CRCCheck CRC校验
/// @param otherCheckOffset1 其他校验位偏移量
/// @param otherCheckValue1  其他校验位数值1
/// @param otherCheckOffset2 其他校验位偏移量
/// @param otherCheckValue2  其他校验位数值2
/// @param otherCheckOffset3 其他校验位偏移量
/// @param otherCheckValue3  其他校验位数值3
/// @param otherCheckOffset4 其他校验位偏移量
/// @param otherCheckValue4  其他校验位数值4
/// @param content 内容
/// @param res 返回值
/// @param isFinal 是否为最后一条指令
/// @param tag 附加信息
/// @param restartIndex 重启索引
data class PinsBLEComunication200Info(
    // 指令编号
    val index: Int,
    // 指令长度
    val length: Int,
    // 指令接收长度
    val receiveLength: Int,
    // 指令接受超时时间
    val receiveTimeout: Int,
    // 最小单元重复发送
    val retryCount: Int,
    // 重启次数 默认是 -1
    val restartCnt: Int = -1,
    // 重试偏移量
    val retryOffset: Int,
    // 延时
    val delay: Int,
    // CRC校验
    val CRCCheck: Int,
    // 其他校验位1
    val otherCheckOffset1: Int,
    val otherCheckValue1: Int,
    // 其他校验位2
    val otherCheckOffset2: Int,
    val otherCheckValue2: Int,
    // 其他校验位3
    val otherCheckOffset3: Int,
    val otherCheckValue3: Int,
    // 其他校验位4
    val otherCheckOffset4: Int,
    val otherCheckValue4: Int,
    // 指令Array
    val content: ByteArray,
    // 运行结果
    val res: Int,
    // 标志是否为最后一条指令
    val isFinal: Boolean,
    // 附加信息
    val tag: Map<String, Any>,
    // 重启索引 默认是零
    val restartIndex: Int = 0,
) {
    // restartCnt、tag 和 restartIndex 不参与比较；content 按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any other type before the cast below.
        if (javaClass != other?.javaClass) return false

        other as PinsBLEComunication200Info

        // Commands that differ only in restartCnt, tag or restartIndex compare equal, so they
        // collapse to one key in a HashSet or HashMap.
        if (index != other.index) return false
        if (length != other.length) return false
        if (receiveLength != other.receiveLength) return false
        if (receiveTimeout != other.receiveTimeout) return false
        if (retryCount != other.retryCount) return false
        if (retryOffset != other.retryOffset) return false
        if (delay != other.delay) return false
        if (CRCCheck != other.CRCCheck) return false
        if (otherCheckOffset1 != other.otherCheckOffset1) return false
        if (otherCheckValue1 != other.otherCheckValue1) return false
        if (otherCheckOffset2 != other.otherCheckOffset2) return false
        if (otherCheckValue2 != other.otherCheckValue2) return false
        if (otherCheckOffset3 != other.otherCheckOffset3) return false
        if (otherCheckValue3 != other.otherCheckValue3) return false
        if (otherCheckOffset4 != other.otherCheckOffset4) return false
        if (otherCheckValue4 != other.otherCheckValue4) return false
        // ByteArray equals checks identity, so content is compared byte by byte. Two commands
        // built from separate arrays with the same bytes are equal.
        if (!content.contentEquals(other.content)) return false
        if (res != other.res) return false
        return isFinal == other.isFinal
    }

    /**
     * Must hash only fields that equals compares. Hashing restartCnt, tag or restartIndex here
     * would give equal objects different hashes.
     */
    override fun hashCode(): Int {
        // Each step is result = 31 * result + field, wrapping on Int overflow. For example, index
        // 1 and length 2 give 33 after the second step.
        var result = index
        result = 31 * result + length
        result = 31 * result + receiveLength
        result = 31 * result + receiveTimeout
        result = 31 * result + retryCount
        result = 31 * result + retryOffset
        result = 31 * result + delay
        result = 31 * result + CRCCheck
        result = 31 * result + otherCheckOffset1
        result = 31 * result + otherCheckValue1
        result = 31 * result + otherCheckOffset2
        result = 31 * result + otherCheckValue2
        result = 31 * result + otherCheckOffset3
        result = 31 * result + otherCheckValue3
        result = 31 * result + otherCheckOffset4
        result = 31 * result + otherCheckValue4
        // Uses the content hash, not the identity hash, to match contentEquals above.
        result = 31 * result + content.contentHashCode()
        result = 31 * result + res
        result = 31 * result + isFinal.hashCode()
        return result
    }
}
