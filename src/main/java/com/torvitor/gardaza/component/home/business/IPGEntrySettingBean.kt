/*
 * An immutable record linking patient_id to product_model and product_sn, with integer type and
 * status codes plus creation and update details.
 */
package com.torvitor.gardaza.component.home.business

data class IPGEntrySettingBean(
        val patient_id: String,
        val product_model: String,
        val product_sn: String,
        val type: Int,
        val status: Int,
        val createdate: Long,
        val createuserid: String,
        val updatedate: Long
)
