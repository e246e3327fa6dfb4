package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.log.PinsLog

/**
 * 监听链接状态
 */
val connectStateLogger: (Boolean, Boolean) -> Unit = { programConnected, IpgConnectStates ->
    PinsLog.log("设备连接状态 programConnectStates：$programConnected IpgConnectStates：$IpgConnectStates")
}
