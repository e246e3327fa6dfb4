/*
 * Immutable value holding an id plus firmware_url, firmware_sign and ins_body strings.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

data class UpdateRecordBean(
        val id: String,
        val firmware_url: String,
        val firmware_sign: String,
        val ins_body: String
)
