/*
 * Immutable record of a Long id with nullable name and unit strings.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class MedicineNameBean(
    val id: Long,
    val name: String?,
    val unit: String?
)
