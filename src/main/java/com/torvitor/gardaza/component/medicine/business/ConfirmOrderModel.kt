/*
 * Groups the amounts, patient details and MedicineModel list that make up one order confirmation.
 */
package com.torvitor.gardaza.component.medicine.business

import com.torvitor.gardaza.component.person.order.business.MedicineModel

/**
 * Only patient_name is var, so it alone can change after construction.
 */
data class ConfirmOrderModel(
    val age: Int,
    val allergy: String?,
    val allergy_type: Int,
    val charge: Int,
    val discount_amount: Int,
    val diseases_name: String,
    val express_fee: Int,
    val goods_amount: Int,
    val medicines: List<MedicineModel>,
    val order_amount: Int,
    var patient_name: String,
    val sex: String
)
