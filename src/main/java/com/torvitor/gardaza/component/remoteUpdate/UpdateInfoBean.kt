/*
 * Carries one update-check result: result code and message, update flag, version and note, a
 * nullable file path with its signature, and the instruction bodies for update, reset, start and
 * recovery.
 */
package com.torvitor.gardaza.component.remoteUpdate

import com.torvitor.brasavel.business.UpdateItem

data class UpdateInfoBean(
    val notice_id: Int,
    val result_code: Int,
    val result_msg: String,
    val update_flag: Int,
    val update_version: String,
    val update_note: String,
    val file_path: String?,
    val file_sign: String,
    val ins_body: UpdateItem,
    val reset_ins_body: ItemInsBody,
    val start_ins_body: ItemInsBody,
    var recovery_ins_body :List<ItemInsBody>
){
    /**
     * Prints every field except notice_id; string fields are quoted, but the nullable file_path is
     * not.
     */
    override fun toString(): String {
        return "UpdateInfoBean(result_code=$result_code, " +
                "result_msg='$result_msg', " +
                "update_flag=$update_flag, " +
                "update_version='$update_version', " +
                "update_note='$update_note', " +
                "file_path=$file_path, " +
                "file_sign='$file_sign', " +
                "ins_body=$ins_body, " +
                "reset_ins_body=$reset_ins_body, " +
                "start_ins_body=$start_ins_body, " +
                "recovery_ins_body=$recovery_ins_body)"
    }
}
