/*
 * Holds an update response: a result code and message, update flag, version and note, an optional
 * file path with its signature, and the optional command bodies for update, reset and start, plus
 * a required, reassignable recovery body.
 */
package com.torvitor.brasavel.business

data class IPgUpdateInfoBean(
    val notice_id: Int,
    val result_code: Int,
    val result_msg: String,
    val update_flag: Int,
    val update_version: String,
    val update_note: String,
    val file_path: String?,
    val file_sign: String,
    val ins_body: UpdateItem?,
    val reset_ins_body: ItemInsBody?,
    val start_ins_body: ItemInsBody?,
    var recovery_ins_body: ItemInsBody
){
    /**
     * notice_id is left out of this text, and the nested bodies print through their own toString.
     */
    override fun toString(): String {
        return "UpdateInfoBean(result_code=$result_code, result_msg='$result_msg', update_flag=$update_flag, update_version='$update_version', update_note='$update_note', file_path=$file_path, file_sign='$file_sign', ins_body=$ins_body, reset_ins_body=$reset_ins_body, start_ins_body=$start_ins_body, recovery_ins_body=$recovery_ins_body)"
    }
}
