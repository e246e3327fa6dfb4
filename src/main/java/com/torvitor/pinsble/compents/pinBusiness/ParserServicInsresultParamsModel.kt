package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType

/// <summary>
///  接受蓝牙传回来的信息
/// </summary>
data class ParserServicInsresultParamsModel(
    var handshakeResult: ByteArray? = null,
    var protocolMetaInfo: ByteArray? = byteArrayOf(),
    var protocolType: Int? = null,
    var model: Int? = null,
    var sn: Int? = null,
    var groupId: Int? = null,
    var programId: Int? = null,
    var cmdType: PinsBLEIPGInsType = PinsBLEIPGInsType.INS_COMM,
    var operatorType: Int? = null,
    var data: Any? = null,
    var telemetryResult: Any? = null,
    // 存储接收到的响应参数
    var parserServiceTeleproData: Map<String, Any>? = null
) {
    /// <summary>
    /// 额外的参数
    /// </summary>
    var extendData: Map<String, Any>? = null

}
