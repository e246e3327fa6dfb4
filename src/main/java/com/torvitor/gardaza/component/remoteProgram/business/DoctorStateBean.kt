/*
 * Wraps a doctor's online state as one mutable, non-null integer.
 */
package com.torvitor.gardaza.component.remoteProgram.business

data class DoctorStateBean(
    var online_state: Int
)
