package com.torvitor.gardaza.component.evaluation.Business

/**
 * 体态量表
 */
data class VideoScore(
    val data1: String,
    val data2: String,
    val data3: String
)
