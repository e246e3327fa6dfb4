package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : AnswerItem 上传
 */
data class AnswerItemBean(
    val choice_index: MutableList<Int>,
    val score: Float? = null,
    val choice_value: String = ""
)
