/*
 * Holds one firmware update record for a device; every field is read-only except bind_device_sn,
 * which defaults to empty and can be set later.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

/**
 * The generated equals and hashCode compare longevity_thr_check by array reference, so two beans
 * with equal thresholds in different arrays are not equal.
 */
data class IPGUpdateBean(
    val id: Int,
    val device_model: String, //设备型号
    val device_sn: String, //设备序列号
    val version: String, //最新固件版本号
    val changelog: String, //更新日志
    val url: String, //固件地址
    val sign: String, //固件签名
    val need_telepro: Int, //升级是否需要重新远程程控
    val record_id: Int, //本条消息记录ID
    val instruction_data: String,
    val telepro_data: String,
    val is_restore: Boolean, //升级完成后是否自动恢复工作模式
    val finished: Int,       //是否完成升级程序
    val enable: Int,         //是否启用新固件
    val need_longevity_update: Int,
    val force_longevity_update: Int,
    val longevity_update_id: Int,
    val longevity_default_added: Int,
    val longevity_thr_check: Array<Int>,
    var bind_device_sn:String = "",
)
