/*
 * Errors for command exchanges: password rejection, response check failures and device answer-back
 * codes. Each is mapped by errorCode to a Pair of the code string and the message text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

internal enum class PinsBLECommandError : PinsBLEError {

    /**
     * sendPassword returns this when the send succeeds but no agreement comes back.
     */
    passwordError, // 密码错误
    crcCheckingFailed, // CRC校验失败
    otherCheckingFailed, // 其他校验域失败
    answerBackCodeError, // 应答码错误0x82/0x8282，通信超时
    answerBackCodeErrorCrc, // 应答码错误0x83/0x8383，指令crc校验错误
    answerBackCodeErrorDeviceChange, // 应答码错误0x8484,300协议体外设备接收IPG指令校验错误(型号不对)
    answerBackCodeErrorIPGTimeOut, // 应答码错误0x84,200协议IPG没有收到期望长度指令数据
    answerBackCode0x89, // 应答码错误0x8989,充电器绑定模式发送了透传或者充电器指令
    answerBackCode0x8A, // 应答码错误0x8A8A，充电器在非绑定模式发了0x50交换设备信息
    answerBackCode0x8B, // 应答码错误0x8B8B,手机或充电器删除了配对信息
    answerBackCode0x8C, // sessionId发生改变
    answerBackCode0x8D, // 应答码错误0x8D/0x8D8D,表示新平台IPG, 由于Promgram不足，导致新增Group失败

    answerBackCodeUnknown; // 未知应答码


    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {

        // The when is an exhaustive expression, so a new constant fails to compile until it gets a
        // branch. Every code string here is distinct.
        passwordError -> Pair("01010001", "密码错误")
        crcCheckingFailed -> Pair("01150001", "crc校验失败")
        otherCheckingFailed -> Pair("01060001", "指令返回数据其他校验域失")
        answerBackCodeError -> Pair("01130001", "应答码错误0x82/0x8282，通信超时")
        answerBackCodeErrorCrc -> Pair("01130002", "应答码错误0x83/0x8383，指令crc校验错误")
        answerBackCodeErrorDeviceChange -> Pair("01060002", "应答码错误0x8484,300协议体外设备接收IPG指令校验错误(型号不对)")
        answerBackCodeErrorIPGTimeOut -> Pair("01130003", "应答码错误0x84,200协议IPG没有收到期望长度指令数据")
        answerBackCode0x89 -> Pair("01130004", "应答码错误0x8989,充电器绑定模式发送了透传或者充电器指令")
        answerBackCode0x8A -> Pair("01130005", "应答码错误0x8A8A，充电器在非绑定模式发了0x50交换设备信息")
        answerBackCode0x8B -> Pair("01130006", "应答码错误0x8B8B,手机或充电器删除了配对信息")
        // PinsBLEParserErrorBefore.sessionIdChange describes the same event under another type and
        // code, so matching on one will not catch the other.
        answerBackCode0x8C -> Pair("01190001", "sessionId发生改变")
        answerBackCode0x8D -> Pair("01130008", "应答码错误0x8D/0x8D8D,表示新平台IPG, 由于Promgram不足，导致新增Group失败")

        answerBackCodeUnknown -> Pair("01130007", "未知应答码")
    }
}
