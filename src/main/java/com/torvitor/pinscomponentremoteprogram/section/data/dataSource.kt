/*
 * Groups shared Int constants; dowTime is the Long 1000 × 5 = 5000.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

object dataSource {
    const val EegDataType = 4
    const val EapDataType = 12
    const val dowTime = 1000L*5
    const val source = 3
    const val heartDataType = 1
    const val exceptionDataType = 2
}
