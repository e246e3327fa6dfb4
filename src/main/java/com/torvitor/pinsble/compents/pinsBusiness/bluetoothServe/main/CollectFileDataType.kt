package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

/**
 * 定义读取文件指令集合
 */
enum class CollectFileDataType(val value: Int) {
    /**
     * 读取G114R ECG ISM波形原始数据库
     */
    G114R_ECG_ACQ(1),

    /**
     * 读取G114R ECG ISM波形特定时间数据
     */
    G114R_ECG_Specific_State(2),

    /**
     * 读取Controller充电记录日志
     */
    Controller_Charging_Log(3),

    /**
     * 读取G106RS EEG文件采集数据
     */
    G106RS_EEG_SRC(4),

    /**
     * 读取G106RS ACC文件采集数据
     */
    G106RS_ACC_SRC(5),

    /**
     * 读取G106RS 采集混合数据（EEG,ACC）
     */
    G106RS_MIX_EEG_ACC_SRC(6),

    /**
     * 读取T902 Operation Log数据
     */
    T902_Operation_Log(11)
}
