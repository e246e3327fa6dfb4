/*
 * Plain record of one list entry with patient, doctor, hospital, date and result fields; select is
 * its only var, so it can be changed in place.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class TeleproListBean(
    val createdate: Long,
    val doctor_name: String,
    val hospital_name: String,
    val patient_birthday: Int,
    val patient_name: String,
    val patient_sex: String,
    val pp_sn: String,
    val product_type: String,
    val tele_result: String,
    val tip_text: String,
    val trmtchief_date: Long,
    val trmtchief_detail: String,
    val trmtchief_id: Int,
    val trmtchief_yizhu: String,
    val trmtchief_zhusu: String,
    var select:Boolean
)
