/*
 * Four distinct integer status codes, zero to three, as compile-time constants.
 */
package com.torvitor.gardaza.component.g106RS.business

object UpStatus {
    const val NO_UPLOAD = 0
    const val ON_GOING = 1
    const val SUCCESS = 2
    const val FAIL = 3
}
