/*
 * Errors raised while parsing returned data: a parameter change, a parameter at its boundary
 * (status 0x22), and msg_code 32 or 33. errorCode maps each to a code string and message text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class PinsBLEParserError : PinsBLEError {

    parameterChange, // 参数发生变化
    parameterRange, // 患者控制器上编程，解析服务返回的status == 0x22，参数达到边界
    eosLowBatter, // 解析服务返回msg_code为32，EOS低电量
    paramterterExceedsLimit; // 解析服务返回msg_code为33，参数超出范围


    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {
        parameterChange -> Pair("03000005", "参数发生变化")
        parameterRange -> Pair("03000006", ".患者控制器编程，解析服务返回的status == 0x22,参数达到边界")
        eosLowBatter -> Pair("03000014", "解析服务返回msg_code为32，EOS低电量")
        paramterterExceedsLimit -> Pair("03000015", "解析服务返回msg_code为33,参数超出范围")
    }


}
