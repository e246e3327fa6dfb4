/*
 * Holds a video's name, a mutable status code and two paths that default to empty.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class EvaluateVideoBean(
    val name: String,
    var status: Int,
    var filePath: String = "",
    var ossPath: String = ""
)
