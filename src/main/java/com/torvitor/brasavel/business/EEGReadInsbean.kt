/*
 * Carries a reply's result code and message together with a device's module, serial and board
 * details, its acquisition duration and its waveform settings as Acquisition_ins entries.
 */
package com.torvitor.brasavel.business

import com.brasavel.business.business.Acquisition_ins

data class EEGReadInsbean(
    val result_code: Int,
    val result_msg: String,
    val data_type: Int, //数据报文类型，0.波形，1.算法输出，2.心跳
    val dev_model: String, //模块名称
    val dev_sn: String, //机编
    val dev_pcba_version: String, //采集版本号
    val dev_pcba_sn: String, //采集板子sn号
    val acquisition_time: Int, //采集时长，单位秒
    val acquisition_ins: List<Acquisition_ins>, // 波形设置
    val acquisition_setting: String, //采样设置说明
)
