/*
 * Holds one courier's display name, two codes, phone and logo URL.
 */
package com.torvitor.gardaza.component.myGift.business

data class ExpressBean(
    val companyName: String,
    val abbr: String,
    val companyTel: String,
    val companyImg: String,
    val newAbbr: String
)
