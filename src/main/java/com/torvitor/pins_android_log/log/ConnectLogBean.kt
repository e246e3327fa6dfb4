/*
 * Holds a connection log record: string-map connection entries plus mutable string fields that
 * default to empty.
 */
package com.torvitor.pins_android_log.log

data class ConnectLogBean(
    val connections: List<Map<String, String>>,
    var success: String = "",
    var user_tel: String = "",
    var deviceType: String = "",
    var bleAgreement: String = "",
    var phoneType: String = "",
    var errorCode: String = "",
)
