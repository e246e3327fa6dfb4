/*
 * Holds one assessment answer record with patient details, evaluator, scores and Long timestamps
 * as a read-only value with no logic of its own.
 */
package com.torvitor.gardaza.component.diagnosis.business

/**
 * Every property is a val, so changes go through the generated copy(); only the five medication,
 * device and pre-measure fields accept null.
 */
data class AssesAnswerDetail(
    val id: Int,
    val scale_result_id: Int,
    val patient_id: String,
    val patient_name: String,
    val patient_sex: String,
    val patient_birthday: Long,
    val createuserid: String,
    val degree: Int,
    val patient_text: String,
    val doctor_text: String,
    val module: Int,
    val score: Float,
    val database_id: Int,
    val patient_edu: String,
    val patient_tel: String,
    val patient_idtype: String,
    val patient_disease: String,
    val disease_date: String,
    val patient_relation: String,
    val evaluate_name: String,
    val evaluate_date: Long,
    val device_info: String?,
    val createdate: Long,
    val score_detail: String,
    val state_before_measure: String?,
    val medication_info: String?,
    val last_medication: String?,
    val last_medication_time: Long?,
    val total_score: Float
)
