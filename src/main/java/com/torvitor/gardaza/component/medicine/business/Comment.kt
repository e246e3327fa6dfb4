/*
 * Holds one review: optional text, express and package scores, creation timestamp.
 */
package com.torvitor.gardaza.component.medicine.business

data class Comment(
    val id: Long,
    val comment: String?,
    val express_score: Float,
    val package_score: Float,
    val createdate: Long
)
