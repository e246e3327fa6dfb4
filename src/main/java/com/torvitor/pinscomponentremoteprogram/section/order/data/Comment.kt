/*
 * Holds a comment, possibly null, with two scores and its creation time.
 */
package com.torvitor.pinscomponentremoteprogram.section.order.data

data class Comment(
    val id:Long,
    val comment:String?,
    val express_score:Float,
    val package_score:Float,
    val createdate:Long
)
