/*
 * Mutable choice record whose score defaults to null when omitted.
 */
package com.torvitor.gardaza.component.diagnosis.business

data class ChoiceItem(
    var choice_name:String,
    var items:String,
    var image:String,
    var score: Float?=null,
    var status:Int,
)
