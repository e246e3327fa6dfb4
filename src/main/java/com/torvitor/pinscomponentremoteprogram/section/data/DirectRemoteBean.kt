package com.torvitor.pinscomponentremoteprogram.section.data

/**
 * Fields without defaults must be passed to the constructor. timeset_id is nullable but has no
 * default, so callers must pass it, even if only as null. The fields that have defaults may be
 * left out.
 */
data class DirectRemoteBean(
    var doctor_id: Int,
    /**
     *  doctor_face_url
     */
    var face_url: String,
    /**
     * 医生名字
     */
    var doctor_name: String,
    /**
     * 在线医生 dot: true
     * 下线医生 dot: false
     */
    var on_line: Boolean,

    var appointment_date: Long,

    var sign_time: Long?,
    /**
     * 预约时间
     */
    var appointment_time: String?,

    var hospital_name : String? ,
    /**
     * 1：待预约；
     */
    val order_status: Int = 0,

    /**
     * 状态:
    0. 未预约
    1. 未语音完成
    2. 未上传完成
     */
    val appointment_state: Int = 0,

    /**
     * 订单id
     */
    val order_id: Int = 0,

    var doctor_real_id: Int = 0,

    /**
     * 预约时间设置id
     */
    val timeset_id: Int?,
    /**
     * true：已预约该医生；false：未预约该医生。
     */
    val has_appointment: Boolean = false
)
