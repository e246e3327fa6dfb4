/*
 * Immutable record of a patient id and name plus six integer acq_ settings, with data-class
 * equality and copy().
 */
package com.torvitor.gardaza.component.g106RS.business

data class SettingSnapshot(
    val patient_id: String,
    val name: String,
    val acq_type: Int,
    val acq_channel: Int,
    val acq_ref_mode: Int,
    val acq_rate_mode: Int,
    val acq_rate: Int,
    val acq_time: Int
)
