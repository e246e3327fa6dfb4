package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : 提交答案响应Bean
 */
data class AnswerResult(
    val id: Int
)
