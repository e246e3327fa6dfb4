/*
 * Groups one order's header fields, fees, status codes and its MedicineModel list with an optional
 * Comment; unlike MedicineModel, it does not implement Parcelable.
 */
package com.torvitor.gardaza.component.person.order.business

import com.torvitor.gardaza.component.medicine.business.Comment

data class MedicineOrderModel(
    val store_name: String?,
    val status_name: String?,
    val createdate: Long,
    val express_fee: Int,
    val comment_status: Int,
    val order_amount: Int,
    val refund_status: Int,
    val medicines: List<MedicineModel>,
    val remark: String?,
    val pres_id: Long,
    val order_sn: String?,
    val express_status: Int,
    val order_state: Int,
    val order_type: Int,
    val comments: Comment?
)
