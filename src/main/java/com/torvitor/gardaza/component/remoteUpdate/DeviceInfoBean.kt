/*
 * Pairs an integer result code and a message with a single UpdateItem body.
 */
package com.torvitor.gardaza.component.remoteUpdate

import com.torvitor.brasavel.business.UpdateItem

data class DeviceInfoBean(
    val result_code: Int,
    val result_msg: String,
    val ins_body: UpdateItem
)
