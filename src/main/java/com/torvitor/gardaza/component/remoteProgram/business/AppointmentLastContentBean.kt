/*
 * Holds an appointment's last content, medicines, and pregnancy and allergy flags as mutable,
 * nullable fields, and is Serializable.
 */
package com.torvitor.gardaza.component.remoteProgram.business

import java.io.Serializable

data class AppointmentLastContentBean(
    var content: String?,
    var medicines:String?,
    var pregnancy:Boolean?,
    var allergy:Boolean?,
    var allergy_source:String?,
    var appointment_order:Boolean?,
    var operation_disease:String?,
):Serializable
