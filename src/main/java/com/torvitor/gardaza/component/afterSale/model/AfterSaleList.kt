/*
 * Plain data row for one entry in an after-sale list, with timestamps and state codes.
 */
package com.torvitor.gardaza.component.afterSale.model

data class AfterSaleList(
    var createdate: Long,
    var icon_url: String,
    var id: Int,
    var model: String,
    var product_name: String,
    var serial: String,
    var state: Int,
    var order_type: Int,
    var first_state: Int
)
