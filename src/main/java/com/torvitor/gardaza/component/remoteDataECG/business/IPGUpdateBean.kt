/*
 * Carries one device update record: version, changelog, URL, signature and longevity-update flags.
 * Since longevity_thr_check is an array, the generated equals and hashCode compare it by
 * reference.
 */
package com.torvitor.gardaza.component.remoteDataECG.business

data class IPGUpdateBean(
    val id: Int,
    val device_model: String,
    val version: String,
    val changelog: String,
    val url: String,
    val sign: String,
    val need_telepro: Int,
    val record_id: Int,
    val instruction_data: String,
    val telepro_data: String,
    val is_restore: Boolean,
    val finished: Int,
    val enable: Int,
    val need_longevity_update: Int,
    val force_longevity_update: Int,
    val longevity_update_id: Int,
    val longevity_default_added: Int,
    val longevity_thr_check: Array<Int?>
)
