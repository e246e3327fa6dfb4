/*
 * Lists business areas, each with the display name it exposes as businessName through
 * LogBusinessType. PinsLogUtils puts that name into its log prefix and passes the type to
 * getAliyunLogType.
 */
package com.torvitor.base_log.logFile

enum class AppBusinessType(override val businessName: String) : LogBusinessType {
    bind_device("绑设备"),
    ipg_check("自诊"), //IPG自检
    remote_control("远程"), //远程控制
    ipg_updateipg_update("ipg升级"),//ipg升级
    control_update("控制器升级"), //控制器升级
    ecg_app("心电采集"),
    eeg_app("脑电采集"),
    charge_app("充电日志"),
    request_network("网络请求"),
    pdai_app("PDAI"),
    oss_manager("OSS"),
    apply_card("识别卡"),
    ipg_restore_parameters("恢复参数"),
    Default("默认")
}
