/*
 * Holds instruction framing values as Ints, along with a raw ByteArray and a list of UpdateItem
 * entries.
 */
package com.torvitor.gardaza.component.remoteUpdate

import com.torvitor.brasavel.business.UpdateItem

/**
 * Because ins_array is a ByteArray, the generated equals and hashCode compare it by reference
 * rather than by content.
 */
data class ItemInsBody(
    val ins_head: Int,
    val ins_length: Int,
    val ins_sequence_cnt: Int,
    val ins_total_timeout: Int,
    val ins_body: List<UpdateItem>,
    val ins_crc: Int,
    val ins_recv_length: Int,
    val ins_delay: Int,
    val ins_array: ByteArray,
    val ins_retry: Int
)
