/*
 * Holds a doctor's online state as one mutable integer.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class DoctorStateBean(
    var online_state: Int
)
