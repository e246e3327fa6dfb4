/*
 * Process-wide reservation selection. clear nulls both beans and empties the note.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

object CurrentDoctorRemoteInfo {
    // 选择的医生信息对象，包含每天上班时间
    var reserveDoctorBean: RemoteReserveDoctorBean? = null

    // 选择的医生信息对象List
    var appointmentTimeList: AppointmentDoctorTimeListBean? = null

    // 预约医生的备注信息
    var note: String = ""

    // 清空当前会话中的信息方法
    fun clear() {
        reserveDoctorBean = null
        appointmentTimeList = null
        note = ""
    }
}

/**
 * Resets both session holders in one call. They share no state, so the order does not matter.
 */
fun clearAllCacheData() {
    CurrentDoctorRemoteInfo.clear()
    CurrentDoctorInfoHolder.clear()
}
