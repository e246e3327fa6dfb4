/*
 * Fixed integer codes for the two project types, as compile-time constants.
 */
package com.torvitor.gardaza.component.g106RS.business

object ProjectType {
    const val GARDAZA = 1
    const val QINGHUA = 2
}
