/*
 * Defines three integer video status codes, 101 to 103, as compile-time constants.
 */
package com.torvitor.gardaza.component.evaluation.Business

object EvaluateVideoStatus {

    const val no_compete = 101
    const val is_compete = 102
    const val cannot_compete = 103

}
