/*
 * Wraps a single nullable, mutable name string.
 */
package com.torvitor.gardaza.component.evaluation.Business

data class VideoBean(
    var name: String?
)
