/*
 * Serializable coupon payload carried in a chat message, describing the coupon, its conditions,
 * and the doctor and patient it concerns.
 */
package com.torvitor.gardaza.support.im.extension.coupon

import java.io.Serializable

/**
 * Only target_id, patient_avatar and android_url are nullable; every other field must be present
 * when the bean is built.
 */
data class CouponImBean(
        val available: String,
        val cond_end_date: Long,
        val cond_limit_price: Int,
        val cond_module: Int,
        val cond_start_date: Long,
        val description: String,
        val doctor_name: String,//医生名称
        val id: Int,
        val name: String,
        val patient_id: String,//患者id
        val patient_name: String,
        val produce_id: String,
        val special_price: Int,
        val status: Int,
        val target_id: String?,
        val target_type: Int,
        val type: Int,
        val patient_avatar: String?,//"头像",
        val receive_time: Long,//领取时间,
        val subtitle: String,
        val android_url: String?
) : Serializable
