/*
 * Wraps a reply's result code and message around a single UpdateItem payload.
 */
package com.torvitor.brasavel.business

data class DeviceInfoBean(
    val result_code: Int,
    val result_msg: String,
    val ins_body: UpdateItem,
)
