package com.torvitor.gardaza.component.afterSale.model

/**
 * One operation on an after-sale entry, linked back through after_sale_id.
 */
data class AfterSaleRecord(
    val id: Int,
    val after_sale_id: Int,
    val operation_state: Int,
    val change_content: String,
    val createdate: Long,
    val first_state: Int,
    val order_type: Int
)
