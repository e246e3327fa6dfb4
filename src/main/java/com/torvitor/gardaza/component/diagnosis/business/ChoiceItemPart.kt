/*
 * Mutable choice record with no image field and a required non-null score.
 */
package com.torvitor.gardaza.component.diagnosis.business

data class ChoiceItemPart(
    var choice_name:String,
    var choice:String,
    var score:Float,
    var status:Int,
)
