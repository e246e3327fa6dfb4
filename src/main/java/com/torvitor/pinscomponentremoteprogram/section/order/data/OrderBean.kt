/*
 * Holds one order record as a data class, with mutable order, price and status fields and
 * read-only content and appointment fields.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

/**
 * Only expect_time and content have defaults, so every other field must be passed at each
 * construction.
 */
data class OrderBean(
    var comment_status: Int,
    var createdate: Long,
    var doctor_face_url: String,
    var doctor_name: String,
    var goods_name: String,
    var goods_singe_price: Double,
    var id: Int,
    var module: Int,
    var order_sn: String,
    var price: Double,
    var refund_status: Int,
    var service_status: Int,
    var status: Int,
    var goods_total_price: Double,
    var relation_id: Int,
    var expect_time: String = "",
    val content: String = "",
    val appointment_date: Long,
    val appointment_time: String
)
