/*
 * Holds four integer counts, for articles, tasks, coupons and gifts, in one immutable value.
 */
package com.torvitor.gardaza.component.home.business

data class MenuCountBean(
    val article_count: Int,
    val task_count: Int,
    val coupon_count: Int,
    val gift_count: Int
)
