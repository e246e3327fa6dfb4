package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : 单个答案Bean
 */
data class AnswerItem(
    var score: Float?,
    var choice_name: String?,
    val choice_index: MutableList<Int>?,
    var choice_image: String?,
    val total_score: Float,
    val choice_value: String = "",
    val unit: String = ""
)
