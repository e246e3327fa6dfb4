/*
 * Base for the instruction parameter models that extend it; its two lateinit fields throw if read
 * before being assigned.
 */
package com.torvitor.pinsble.compents.pinBusiness

open class ParserServiceInstructionParamsBaseModel {
    /**
     * 设备数据解析中间产物
     */
    lateinit var parserServiceTeleproData: Map<String, Any>

    /**
     * 设备sn
     */
    var sn: Int = 0

    /**
     * 协议类型
     */
    var protocolType: Int = 0

    /**
     * 设备型号
     */
    var model: Int = 0

    /**
     * 握手结果
     */
    lateinit var handshakeResult: ByteArray

    /**
     * Starts as an empty byte array, so unlike the lateinit fields it can be read while unset.
     */
    var metaData = byteArrayOf()
}
