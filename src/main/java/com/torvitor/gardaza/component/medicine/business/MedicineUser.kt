package com.torvitor.gardaza.component.medicine.business

/**
 * 开药人
 */
data class MedicineUser(
    val age: Int,
    val id: Int,
    val sex: String,
    val diseases_name: String,
    var patient_name: String,
    val allergy_type: Int,
    val allergy: String?,
)
