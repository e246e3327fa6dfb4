/*
 * Carries a direct appointment control order as read-only, nullable fields, pairing two integer
 * doctor IDs and a string patient ID with medical details, and is Serializable.
 */
package com.torvitor.gardaza.component.remoteProgram.business

import java.io.Serializable

data class DirectAppointmentControlOrderBean(
    val doctor_id: Int?,
    val doctor_real_id: Int?,
    val patient_id:String?,
    val medicines:String?,
    val content:String?,
    val source:String?,
    val pregnancy:Boolean?,
    val allergy:Boolean?,
    val allergy_source:String?
): Serializable
