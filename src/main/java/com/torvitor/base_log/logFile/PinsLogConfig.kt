/*
 * Holds process-wide logging settings in a singleton whose fields can all be reassigned; the two
 * type fields start null and the three info maps start empty.
 */
package com.torvitor.base_log.logFile

object PinsLogConfig {
    //业务类型
    var businessType: LogBusinessType? = null

    //日志处理类型
    var logProcessType: LogProcessType? = null

    //日志来源，默认android
    var source: String = "Android"

    //环境
    var env: String = "null"

    /**设备信息**/
    var deviceInfo: Map<String, Any> = mutableMapOf()

    /**app名，版本号，构建信息**/
    var appBuildInfo: Map<String, Any> = mutableMapOf()

    /**用户信息**/
    var userInfo: MutableMap<String, Any> = mutableMapOf()
}
