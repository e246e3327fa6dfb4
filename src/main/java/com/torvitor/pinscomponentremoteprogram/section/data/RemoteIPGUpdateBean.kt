package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * Because longevity_thr_check is an Array, the generated equals and hashCode compare it by
 * reference, so copies with equal contents compare unequal.
 */
data class RemoteIPGUpdateBean(
    val id: Int,//ipg编号
    val device_model: String,//ipg类型
    val version: String,//最新版本号
    val changelog: String,//升级日志
    val url: String,//下载地址
    val sign: String,//文件签名
    val need_telepro: Int,//是否需要远程指导
    val record_id: Int,//服务记录id
    val instruction_data: String,//指导数据
    val telepro_data: String,//远程指导签名数据
    val is_restore: Boolean,//是否是故障恢复  true是
    val finished: Int,//服务记录状态
    val enable: Int,//是否有可用的升级
    val need_longevity_update: Int,//是否需要升级寿命
    val force_longevity_update: Int,//是否强制升级
    val longevity_update_id: Int,//	寿命升级id
    val longevity_default_added: Int,//是否服用piz+0.0625
    val longevity_thr_check: Array<Int>,//选择阻抗数值	true
)
