/*
 * Groups integer data type codes and one long constant, all compile-time values.
 */
package com.brasavel.business.business

object dataSource {

    //心率
    const val heartDataType = 1

    //异常数据
    const val exceptionDataType = 2

    const val source = 3

    const val EegDataType = 4
    const val dowTime = 5000L
}
