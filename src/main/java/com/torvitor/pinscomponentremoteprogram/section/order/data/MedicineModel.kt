/*
 * Holds one medicine line of an order: its ids, name, price, images, quantity, dosage details and
 * prescription id, with equality and copy() from the data class.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

/**
 * generic_name and store_name are var, so changing them after the object is put in a hash-based
 * collection alters its hashCode.
 */
data class MedicineModel(
    val goods_id: Long,
    val name: String?,
    val price: Int,
    val img_url: List<String>?,
    val count: Int,
    var generic_name: String?,
    var store_name: String?,
    val drug_specification: String,
    val dosage_unit: String,
    val pres_id: Long,
    val dosage: String?,
    val total_price: Int,
    val manufacturer: String,
    val base_goods_id: Int,
    val rx: Int
)
