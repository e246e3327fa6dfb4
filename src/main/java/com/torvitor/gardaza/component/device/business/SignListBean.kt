/*
 * Pairs a patient id with a doctor's id, name, face URL and an appointment flag.
 */
package com.torvitor.gardaza.component.device.business

data class SignListBean(
    val patient_id: String,
    val doctor_id: Int,
    val doctor_name: String,
    val face_url: String,
    val has_appointment: Boolean
)
