/*
 * Pairs a required count with a nullable goods id and price.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class GoodsListBean(
    val goods_id: Int?,
    val count:Int,
    val goods_price: Int?
)
