/*
 * Describes one medicine order: store, status codes, timestamps, fees and amounts, and its list of
 * MedicineModel lines.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

/**
 * Equality covers the medicines list contents, so adding or removing items changes equals and
 * hashCode.
 */
data class MedicineOrderModel(
    val store_name: String?,
    val status_name: String?,
    val createdate: Long,
    val express_fee: Int,
    val comment_status: Int,
    val order_amount: Int,
    val refund_status: Int,
    val medicines: MutableList<MedicineModel>,
    val remark: String?,
    val pres_id: Long,
    val order_sn: String?,
    val express_status: Int,
    val order_state: Int,
    val order_type: Int,
    val comments: Comment
)
