/*
 * Describes a bookable doctor together with the reservation goods, its original and discounted
 * prices, and an optional assistant.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

import java.io.Serializable

/**
 * Java serialization needs every field type to be serializable, and all fields here are Int,
 * String, Boolean or their nullable forms.
 */
data class RemoteReserveDoctorBean(
    var doctor_id: Int,
    var face_url: String,
    var office: String?,
    var position: String?,
    var doctor_name: String,
    var available_count: Int,
    var hospital_name: String?,
    val base_goods_id: Int,  //预约商品id
    val goods_name: String,  //商品名称
    val abbr_name: String,   //简称
    val original_price: Int,  //原价
    val discount_price: Int,  //折扣价
    val show_discount: Int,  //显示折扣
    val goods_type: Int,   //预约商品
    val goods_check: Int? = null,  //是否关联检查检验
    val status: Int = 0,
    val unit: String = "",
    val img_url: String?,
    val assistant_name: String? = "",
    val assistant_face_url: String? = "",
    var appointment_arrange: Boolean = true,
    var doctor_real_id: Int = 0,
) : Serializable{
}
