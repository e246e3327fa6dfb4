/*
 * Process-wide singleton caching the reserved doctor, its appointment time list and a note;
 * clear() nulls both beans and empties the note, and clearAllCacheData() invokes it.
 */
package com.torvitor.gardaza.component.myDoctor

import com.torvitor.pinscomponentremoteprogram.section.data.AppointmentDoctorTimeListBean
import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean

object CurrentDoctorRemoteInfo {

    var reserveDoctorBean: RemoteReserveDoctorBean? = null

    var appointmentTimeList: AppointmentDoctorTimeListBean? = null

    var note: String = ""

    fun clear() {
        reserveDoctorBean = null
        appointmentTimeList = null
        note = ""
    }
}
