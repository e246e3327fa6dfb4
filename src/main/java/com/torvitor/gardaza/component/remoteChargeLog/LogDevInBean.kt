/*
 * Response holder with result code, message and UpdateItem list.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import com.torvitor.brasavel.business.UpdateItem

data class LogDevInBean(
    val result_code: Int,
    val result_msg: String,
    val ins_body: List<UpdateItem>,
)
