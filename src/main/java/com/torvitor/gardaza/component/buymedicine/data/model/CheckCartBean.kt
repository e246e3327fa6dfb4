/*
 * Carries one cart line's goods id and count, plus frequency and dosage codes.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class CheckCartBean(
    val freq_code: Int,
    val dosage_code: String,
    val goods_id: Int,
    val goods_count: Int,
)
