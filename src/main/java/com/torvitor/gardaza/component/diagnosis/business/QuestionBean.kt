/*
 * Holds one question record with its choices, type and status flags, and audit fields.
 */
package com.torvitor.gardaza.component.diagnosis.business

/**
 * The audit fields, image and note_title accept any value or null, and choice_value is the only
 * nullable String.
 */
data class QuestionBean(

    var choice_item: String,
    var choice_multiple: Int,
    var createdate: Any?,
    var createuserid: Any?,
    var id: Int,
    var image: Any?,
    var module: Int,
    var note_need: Int,
    var note_title: Any?,
    var question: String,
    var question_type: Int,
    var sid: Int,
    var status: Int,
    var updatedate: Any?,
    var updateuserid: Any?,

    var choice_value: String?



)
