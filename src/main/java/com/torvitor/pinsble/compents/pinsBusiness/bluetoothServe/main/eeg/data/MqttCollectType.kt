package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg.data

/**
 *  eeg 采集业务mqtt 信息类型
 *
 *
 */
object MqttCollectType {
    /**
     *  文件头
     */
    const val file_header = 0x01;

    /**
     *  响应数据
     */
    const val response_data = 0x02;

    /**
     *  control ins
     */
    const val controller_ins = 0x03


    /**
     *  错误结果
     */
    const val error_result = 0x04;

    /**
     *  模式转换
     */
    const val change_mode = 0x05;
}
