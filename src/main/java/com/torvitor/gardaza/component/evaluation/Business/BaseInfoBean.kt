/*
 * Carries one flag saying whether patient questions should be asked.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class BaseInfoBean(
    //是否需要提问
    val ai_patient_question: Boolean
)
