/*
 * Holds one medicine entry: fixed info and category, plus a mutable nullable time and a mutable
 * keepDate.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class MedicineInfo (
    val eventInfo:String,
    var eventTime:String?,
    var keepDate:Long,
    val category:String
)
