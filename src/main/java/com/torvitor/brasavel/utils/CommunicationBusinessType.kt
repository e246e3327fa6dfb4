package com.torvitor.brasavel.utils

/**
 * description 指令类型
 */
enum class CommunicationBusinessType {
    /**
     * default_type is the first constant, so its ordinal is 0. userPPM acts only on ipg_check and
     * remote_control.
     */
    default_type,

    /**检查*/
    ipg_check,

    /** 遥控 IPG指令时也会回传 读取 IPG 电量数据/读取 IPG 设备版本信息数据/读取 IPG 当前治疗参数配置 */
    remote_control,

    /**更新IPG*/
    ipg_updateipg_update,

    /**更新遥控器*/
    control_update,

    /**收集ECG*/
    ecg_collect,

    /**收集EEG*/
    eeg_collect,

    /**收集充电日志*/
    charge_log__collect,

    /*收集IPG的治疗参数*/
    ipg_restore_parameters,
}
