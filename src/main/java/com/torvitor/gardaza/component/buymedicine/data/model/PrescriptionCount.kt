/*
 * Wraps a single integer prescription_count field in a data class.
 */
package com.torvitor.gardaza.component.buymedicine.data.model

data class PrescriptionCount(
    val prescription_count: Int)
