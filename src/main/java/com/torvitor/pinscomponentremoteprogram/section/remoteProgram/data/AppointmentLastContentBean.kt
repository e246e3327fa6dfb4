/*
 * Serializable holder for appointment details such as content, medicines, pregnancy, allergy and
 * operation disease fields.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram.data

import java.io.Serializable

data class AppointmentLastContentBean(
    var content: String?,
    var medicines: String?,
    var pregnancy: Boolean?,
    var allergy: Boolean?,
    var allergy_source: String?,
    var appointment_order: Boolean?,
    var operation_disease: String?
): Serializable
