/*
 * Holds the detail of one medicine order as a plain value record. It groups the store, delivery,
 * payment, coupon, refund and recipient values with the ordered medicines as MedicineBean items,
 * plus optional Comment and MedicineUser objects.
 */
package com.torvitor.gardaza.component.medicine.business

import com.torvitor.gardaza.component.buymedicine.data.model.MedicineBean

/**
 * As a data class it gets equals, hashCode, copy and toString over every field. Only store_phone,
 * comments, discount_type_name and medicine_user may be null. Although medicines is a val, the
 * contents of its MutableList can still change after construction, and that change also alters
 * equality and hashCode.
 */
data class MedicineOrderDetailModel(
    val store_phone: String?,
    val comments: Comment?,
    val charge: Int,
    val createdate: Long,
    val express_abbr: String,
    val express_code: String,
    val express_fee: Int,
    val express_name: String,
    val express_status: Int,
    val express_time: Long,
    val goods_amount: Int,
    val comment_status:Int,
    val discount_amount: Int,
    val discount_type_name:String?,
    val coupon_name: String,
    val patient_coupon_id:Int,
    val id: Int,
    val medicine_user: MedicineUser?,
    val medicines: MutableList<MedicineBean>,
    val order_amount: Int,
    val order_sn: String,
    val order_state: Int,
    val order_type: Int,
    val patient_id: String,
    val patient_name: String,
    val pay_sn: String,
    val pay_type: Int,
    val pres_id: Int,
    val receipt_address: String,
    val receipt_area: String,
    val receipt_city: String,
    val receipt_name: String,
    val receipt_province: String,
    val receipt_telephone: String,
    val receipt_time: Long,
    val pay_time: Long,
    val refund_note: String,
    val refund_status: Int,
    val relate_id: Int,
    val remark:String,
    val signed_img: String,
    val status_name: String,
    val store_id: Int,
    val store_name: String,
    val updatedate: Long,
    val urgent_state: Int,
    val coupon_type: Int,
    val coupon_special_price: Int,
    val coupon_cond_limit_price: Int
)
