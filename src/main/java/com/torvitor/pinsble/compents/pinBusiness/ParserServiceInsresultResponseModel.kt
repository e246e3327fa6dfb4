package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType

/// <summary>
/// 解析指令需要返回的值
/// </summary>
data class ParserServiceInsresultResponseModel(
    // 实例化结果
    var instantiationResult: Map<String, Any>,
    var cmdType: PinsBLEIPGInsType,
    var parserData: Map<String, Any>? = null,
    var newParamsResult: Map<String, Any>? = null,
    var extendData: Map<String, Any>? = null
)
