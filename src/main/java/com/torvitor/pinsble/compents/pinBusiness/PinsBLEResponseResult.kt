package com.torvitor.pinsble.compents.pinBusiness

/**
 * 指令返参结果
 * @param response 单个命令解析数据
 * @param responseData 单个命令返回数据
 */
data class PinsBLEResponseResult(
    var response: List<ByteArray>,
    var responseData: List<ByteArray>
) {

}
