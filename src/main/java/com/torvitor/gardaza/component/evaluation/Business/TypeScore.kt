/*
 * Pairs a score with its total, plus one required and one optional title.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class TypeScore(
    val score: Float,
    val total_score: Float,
    val title1: String,
    val title2: String?
)
