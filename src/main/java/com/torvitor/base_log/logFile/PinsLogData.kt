package com.torvitor.base_log.logFile

import android.os.Build
import com.torvitor.base_log.log.CommunicationType
import com.torvitor.base_log.log.LogBusinessType

/**
 * 业务级日志数据
 */
object PinsLogData {
    /** 日志生成地, 一级告急日志摘要 */
    var businessType: LogBusinessType? = null
    /** 通信方式，二级告急日志摘要 */
    var communicationType: CommunicationType? = null
    /** 应用版本 */
    var appVersion: String = "null"
    /** 设备类型 */
    var appType: String = "null"
    /** 应用环境 */
    var env: String = "null"
    /** 用户userId */
    var userId: String = "null"
    /** 用户userName */
    var userName: String = "null"
    /** 用户真实userId */
    var userRealId: String = "null"
    /** 用户手机信息 */
    var phoneInfo: String = "${Build.MANUFACTURER}-${Build.MODEL}"
    /** 远程模块版本 */
    var remoteModuleVersion: String = ""
    /** 蓝牙模块版本 */
    var pinsBLEModuleVersion: String = ""
}
