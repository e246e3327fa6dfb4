/*
 * Holds one medicine line of an order. @Parcelize generates the Parcelable code so instances can
 * pass through Android intents and bundles, and generic_name and store_name stay mutable after
 * creation.
 */
package com.torvitor.gardaza.component.person.order.business

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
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
) : Parcelable
