/*
 * Plain holder for one tip: id, nullable text, an Int named on and two Long values.
 */
package com.torvitor.gardaza.component.medicine.business

data class TipModel(
    val id: Long,
    val text: String?,
    val on: Int,
    val createdate: Long,
    val updatedate: Long
)
