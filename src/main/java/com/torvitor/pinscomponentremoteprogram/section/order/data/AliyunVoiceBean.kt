/*
 * Holds a token and its expiry as a number and as a string.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

data class AliyunVoiceBean(
    val expire_time: Long,
    val token: String,
    val expire_date: String
)
