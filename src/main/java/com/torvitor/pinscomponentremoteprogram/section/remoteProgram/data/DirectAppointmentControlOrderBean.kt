package com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data

import java.io.Serializable

//直接预约程控的订单数据
data class DirectAppointmentControlOrderBean(
    val doctor_id: Int?,
    val doctor_real_id: Int?,
    val patient_id: String?,
    val medicines: String?,
    val content: String?,
    val source: String?,
    val pregnancy: Boolean?,
    val allergy: Boolean?,
    val allergy_source: String?
): Serializable
