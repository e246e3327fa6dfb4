/*
 * Carries the result of a firmware update check along with optional instruction bodies for a local
 * upgrade, reset, start and recovery.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

/**
 * Callers may omit file_path, which then defaults to empty; the ins_body, reset and start bodies
 * may be null, while recovery_ins_body is never null but can be replaced.
 */
data class IPgUpdateInfoBean(
    val notice_id: Int, //数据库消息ID
    val result_code: Int, //返回状态码
    val result_msg: String, //返回状态码的提示语
    val update_flag: Int, //是否需要更新
    val update_version: String, //最新固件版本号
    val update_note: String, //更新日志
    val file_path: String = "",
    val file_sign: String, //固件签名
    //本地升级相关参数：
    val ins_body: UpdateItem?,
    val reset_ins_body: ItemInsBody?,
    val start_ins_body: ItemInsBody?,
    var recovery_ins_body: ItemInsBody //停电恢复参数
) {
    /**
     * Replaces the generated text: it leaves out notice_id and labels the output UpdateInfoBean.
     */
    override fun toString(): String {
        return "UpdateInfoBean(result_code=$result_code, result_msg='$result_msg', update_flag=$update_flag, " +
                "update_version='$update_version', update_note='$update_note', file_path=$file_path, " +
                "file_sign='$file_sign', ins_body=$ins_body, reset_ins_body=$reset_ins_body, " +
                "start_ins_body=$start_ins_body, recovery_ins_body=$recovery_ins_body)"
    }
}
