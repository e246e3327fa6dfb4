/*
 * Builds the web address of the card application page, picking the test or production host from
 * the remote environment setting and passing the session values as one Base64-encoded query
 * string.
 */
package com.torvitor.gardaza.utils

import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.Base64Utils
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils

object AppliedCardUtils {


    const val PLAppliedCardHost = "https://res.clinic.example/html/identification_card_apply/"
    const val PLAppliedCardIndex = "/index.html"

    /**
     * Both the dev environment and the test environment use the test host.
     */
    private fun isTest(): Boolean {
        if (RemoteSettingUtils.getEnvironment() == Environment.DevEnvironment) {
            return true
        } else if (RemoteSettingUtils.getEnvironment() == Environment.TestEnvironment) {
            return true
        }
        return false
    }

    /**
     * The query is assembled as token, patient_id, an optional card_status, and source=101, then
     * encoded as a whole and placed after "?". When cardStatus is null, card_status is left out.
     * Because the base address ends in a hash route, the encoded query follows that route.
     */
    fun getAppliedCardUrlString(subPath: String, token: String, patientId: String, cardStatus: Int?): String {
        var url = if (isTest()) "https://h5-care-center-test.clinic.example/#/applyCard/menu" else "https://h5-care-center.clinic.example/#/applyCard/menu"
        var token = "token=${token}&patient_id=${patientId}"
        if (cardStatus != null) {
            token += "&card_status=${cardStatus}"
        }
        token += "&source=101"
        // 查询参数整体 Base64 编码
        token = Base64Utils.encode(token)
        url = "${url}?$token"
        return url
    }
}
