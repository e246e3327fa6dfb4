/*
 * Carries a patient's ids, name, phone and token, with patient_id and appointment_id defaulted.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class RemotePatientDetail(
    var patient_id: String = "",
    var patient_name: String,
    var user_real_id: Int,
    var token: String,
    val patient_tel:String,
    var appointment_id: Int = 0,
) {
}
