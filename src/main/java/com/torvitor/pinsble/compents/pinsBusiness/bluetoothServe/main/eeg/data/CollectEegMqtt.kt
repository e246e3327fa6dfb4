package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.data

/**
 *  eeg 采集业务mqtt 基本二级结构
 *
 *  @property Type 类型
 *  @property Data 数据
 *  @property ReqId req id
 *  @property CmdType cmd type
 *
 */
data class CollectEegMqtt(var Type: Int, var Data: String, val ReqId: Int? = null,val CmdType: String = "")
