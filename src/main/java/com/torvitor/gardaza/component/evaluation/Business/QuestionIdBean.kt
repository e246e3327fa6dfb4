/*
 * Groups an id with its video and voice ids, all of them non-null integers.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class QuestionIdBean(
    val id: Int,
    val video_id: Int, //视频ID
    val voice_id: Int   //录音ID

)
