/*
 * Holds one parsed log-read reply: result code and message, device model, serial and board
 * details, log start, end and address, a list of UpdateItem entries and a software version.
 */
package com.torvitor.gardaza.component.remoteChargeLog

import com.torvitor.brasavel.business.UpdateItem

data class LogReadInsBean(
    val result_code:Int,
    val result_msg:String,
    val data_type:Int,
    val dev_model:String,
    val dev_sn:String,
    val dev_pcba_version:String,
    val dev_pcba_sn:String,
    val log_start:Int,
    val log_end:Int,
    val log_addr:Int,
    val ins_body:List<UpdateItem>,
    val soft_version:String
)
