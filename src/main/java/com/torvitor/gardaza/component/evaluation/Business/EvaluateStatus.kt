/*
 * Holds two integer status codes, 101 and 102, as compile-time constants.
 */
package com.torvitor.gardaza.component.evaluation.Business

object EvaluateStatus {
    const val no_compete = 101
    const val is_compete = 102
}
