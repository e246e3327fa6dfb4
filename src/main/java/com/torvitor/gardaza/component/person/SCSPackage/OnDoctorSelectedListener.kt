/*
 * Reports a doctor choice as either an appointment doctor or an inquiry doctor, both nullable,
 * plus an optional display type.
 */
package com.torvitor.gardaza.component.person.SCSPackage

import com.torvitor.pinscomponentremoteprogram.section.data.RemoteReserveDoctorBean
import com.torvitor.gardaza.component.inquiry.model.MyDoctorListBean

interface OnDoctorSelectedListener {
    fun onDoctorSelected(appointmentDoctorInfo: RemoteReserveDoctorBean?, inquiryDoctorInfo: MyDoctorListBean?, type: SCSPackageDoctorListPopupWindow.RemoteShowDoctorType?)
}
