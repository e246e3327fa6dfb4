package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : 答案 Bean
 */
data class AnswerBean(
    val sid: Int,
    val question_type: Int,
    var s: MutableList<AnswerItemBean>
)
