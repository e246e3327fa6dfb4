/*
 * Holds one disease question entry as mutable data with generated equality.
 */
package com.torvitor.gardaza.component.diagnosis.business

data class DiseaseQuestionItemBean(var id:Int,var category_id:Int,var name:String,var module:Int
)
