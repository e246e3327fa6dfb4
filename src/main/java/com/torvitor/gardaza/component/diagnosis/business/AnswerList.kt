package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : 一个问题下多答案
 */
data class AnswerList(
    val s: MutableList<AnswerItem>,
    val sid: Int,
    var question_type: Int
)
