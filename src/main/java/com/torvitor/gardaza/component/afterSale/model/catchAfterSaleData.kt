/*
 * Mutable record of patient, hospital, product and question-type fields plus a description; every
 * field has a default, so an instance can be built empty and filled in field by field.
 */
package com.torvitor.gardaza.component.afterSale.model

/**
 * is_base starts at -1 rather than 0, and imageList is the only field that may be null.
 */
data class catchAfterSaleData(
    var patient_id: String = "",
    var patient_name: String = "",
    var telephone: String = "",
    var operation_hospital: String = "",
    var is_base: Int = -1,
    var product_code: String = "",
    var product_model: String="",
    var mine_id: Int = 0,
    var product_id: Int = 0,
    var question_types: List<String> = emptyList(),
    var describe: String = "",
    var imageList: String? = null
)
