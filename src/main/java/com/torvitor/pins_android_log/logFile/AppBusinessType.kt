/*
 * Lists business categories for logs, each carrying a Chinese display name through the
 * LogBusinessType businessName property. Default has an empty name.
 */
package com.torvitor.pins_android_log.logFile

enum class AppBusinessType(override val businessName: String) : LogBusinessType {
    bind_device("绑设备"),

    ipg_check("自诊"),

    remote_control("远程"),
    ipg_updateipg_update("ipg升级"),
    control_update("控制器升级"),
    ecg_app("心电采集"),

    eeg_app("脑电采集"),
    charge_app("充电日志"),
    request_network("网络请求"),
    pdai_app("PDAI"),
    oss_manager("OSS"),
    apply_card("识别卡"),
    ipg_restore_parameters("恢复参数"),
    Default(""),

    s50x_changer_setting("S50x充电器设置"),
    s50x_programmed_control("S50x程控"),
    s50x_parameter_adjustment("S50x参数调节"),
    send_command_time("每包指令时间统计"),
}
