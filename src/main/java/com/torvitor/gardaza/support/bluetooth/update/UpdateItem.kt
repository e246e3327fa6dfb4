/*
 * Describes one step with its content bytes, expected and received lengths, timeout, retry and
 * restart counters, delay, CRC flag and extra offset checks.
 */
package com.torvitor.gardaza.support.bluetooth.update

/**
 * Because this is a data class holding ByteArray fields, equals and hashCode compare those arrays
 * by reference, not by content.
 */
data class UpdateItem(
    val index: Int,
    val name: String,
    val description: String,
    val length: Int,
    val content: ByteArray,
    var recv_length: Int,
    val recv_timeout: Int,
    var retry_cnt: Int,
    var restart_cnt: Int,
    val delay: Int,
    val restart_index: Int,
    val crc_check: Int,
    val other_check: List<OtherCheckItem>,
    val ins_content: ByteArray?,
    val res: Int
)
