/*
 * Pairs a medicine id with its optional name and unit.
 */
package com.torvitor.gardaza.component.inquiry.model

data class MedicineNameBean(val id:Long,val name:String?, val unit:String?)
