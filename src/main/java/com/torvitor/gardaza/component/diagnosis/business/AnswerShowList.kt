package com.torvitor.gardaza.component.diagnosis.business

/**
 * desc   : 展示main问题
 */
data class AnswerShowList(
    val sid: Int,
    var question_type: Int,
    val question: String,    // 问题
    val mItemShowList: MutableList<AnswerItem>
)
