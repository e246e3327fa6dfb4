package com.torvitor.gardaza.component.remoteDataECG.business

/**
 * A product row as the product lists hand it to the detail screens (PLUS_DETAIL, DETAIL), as JSON.
 * type is the device model, num its serial number.
 */
data class ProductDetailBean(
    val imgUrl: String?,
    val type: String,
    val name: String?,
    val num: String?,
    val recharge: Boolean
)
