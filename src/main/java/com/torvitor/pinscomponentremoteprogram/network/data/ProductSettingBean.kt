/*
 * Immutable record of one product setting: sn fields, model value and name, type, and reason code
 * and name.
 */
package com.torvitor.pinscomponentremoteprogram.network.data

data class ProductSettingBean(
    val id: Int,
    val sn: String,
    val sn_value: String,
    val sn_tail: String,
    val model_value: Int,
    val model_name: String,
    val type: Int,
    val reason_code: Int,
    val reason_name: String,
)
