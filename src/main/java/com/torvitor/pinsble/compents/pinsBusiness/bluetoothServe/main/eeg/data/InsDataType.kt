package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.data

/**
 *  eeg 采集业务mqtt 发送消息类型
 *
 *
 */
object InsDataType {

    /**
     *  生命周期 lifetime
     */
    const val life_time = "LIFETIME"

    /**
     *  获取当前组
     */
    const val current_group = "GetCurrentGroup"

    /**
     *  进入采集模式
     */
    const val enterGatherMode = "EnterGatherMode"

    /**
     *  进入参数模式
     */
    const val enterParamSetMode = "EnterParamSetMode"

    /**
     *  读取 加速度参数
     */
    const val read_acceleration_parameter = "GetSpeedGatherParam";

    /**
     *  设置 加速度参数
     */
    const val setting_acceleration_parameter = "SetSpeedGatherParam";

    /**
     *  设置 脑电图参数
     */
    const val setting_eeg_parameter = "SetGatherParam"

    /**
     *  遥测参数
     */
    const val telemetry_parameter = "Telemetry"

    /**
     *  start gather 开始收集
     */
    const val start_collect = "StartGather"

    /**
     *  stop gather 停止收集
     */
    const val stop_collect = "StopGather"

    /**
     *  通知采集结束
     */
    const val collect_end = "NotifyGatherEnd"
}
